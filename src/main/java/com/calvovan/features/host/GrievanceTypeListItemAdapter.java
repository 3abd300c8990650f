/*
 * Shows categories as cards in a RecyclerView, either as a full grid or as a capped horizontal
 * strip that ends in a "see all" card. The grid flag given at construction decides the item count,
 * which position is the footer, how each card is sized and how a tapped card opens its grievance
 * list. getItemViewType marks the footer, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it and wires its clicks. Before a category opens, the stored user name is
 * checked, and users without a real name are sent to the profile screen instead.
 */
package com.calvovan.features.host;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.features.all_grievances_department.ViewAllDepartmentsActivity;
import com.calvovan.features.grievances_list.ListofGrievanceActivity;
import com.calvovan.features.profile.ProfileScreenActivity;
import com.calvovan.model.Category;
import com.calvovan.model.Translation;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GrievanceTypeListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Category> categoryArrayList;
    /**
     * True for the grid, where every category gets a card and no footer is added; false for the
     * horizontal strip.
     */
    private boolean isGrid;
    /**
     * The category count is read once here, so getItemCount and the footer position follow this
     * number rather than the list's current size.
     */
    private int mDataSize = 0;


    public GrievanceTypeListItemAdapter(ArrayList<Category> categoryArrayList, Context context, boolean isGrid) {
        this.categoryArrayList = categoryArrayList;
        this.context = context;
        this.isGrid = isGrid;
        mDataSize = categoryArrayList.size();

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // getItemViewType returns only these two types, so holder is never left null for this
        // adapter's own positions.
        if (viewType == VIEW_TYPES.Normal) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_all_departments_card_type, parent, false);
            holder = new DepartmentViewHolder(view);
        } else if (viewType == VIEW_TYPES.Footer) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_see_all_card, parent, false);
            holder = new FooterViewHolder(view);
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof FooterViewHolder) {
                FooterViewHolder viewHolder = (FooterViewHolder) holder;
                // The "see all" card passes on the whole list, including any categories that the
                // capped strip leaves out.
                viewHolder.mTvSeeAll.setOnClickListener(view -> {


                    Bundle bundle = new Bundle();
                    bundle.putSerializable("categories", categoryArrayList);

                    context.startActivity(new Intent(context, ViewAllDepartmentsActivity.class).putExtra(Constants.BUNDLE_KEY, bundle));
                });

            } else {
                DepartmentViewHolder viewHolder = (DepartmentViewHolder) holder;
                // The category name comes from its translation for the current locale and is shown
                // in upper case.
                Translation translation = (categoryArrayList.get(position)).getTranslation();
                viewHolder.mTvdepartmentName.setText(Util.getLocaleText(context, translation).toUpperCase());
                // The image URL joins the media base, the large cached size path and the
                // category's image name, and the logo drawable is shown until the image loads.
                Picasso.with(context).load(Constants.BASE_MEDIA_URL + Constants.IMAGE_CACHED_LARGE + categoryArrayList.get(position).getImage())
                        .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_telanga_logo)).into((viewHolder).mImDepartmentImage);

                // The click handler uses the position this card had when it was bound.
                viewHolder.cardHolder.setOnClickListener(view -> {
                    // A blank name or the default "Calvovan User" counts as no name, so the user
                    // is sent to the profile screen before any grievance list opens.
                    if(SharedPreferenceHelper.getInstance(context).getUserName() != null && !SharedPreferenceHelper.getInstance(context).getUserName().isEmpty() && !SharedPreferenceHelper.getInstance(context).getUserName().equalsIgnoreCase("Calvovan User")) {
                        Category category = categoryArrayList.get(position);
                        // Grid mode starts the list for a result with CLOSE_ACTIVITY_REQUEST_CODE,
                        // so context must be an AppCompatActivity here; strip mode starts it
                        // without waiting for a result.
                        if(isGrid) {
                            Intent intent = new Intent(context, ListofGrievanceActivity.class);
                            intent.putExtra(Constants.CATEGORY_KEY, category);
                            ((AppCompatActivity) context).startActivityForResult(intent,Constants.CLOSE_ACTIVITY_REQUEST_CODE);
                        } else {
                            context.startActivity(new Intent(context, ListofGrievanceActivity.class).putExtra(Constants.CATEGORY_KEY, category));
                        }
                    }else {
                        Toast.makeText(context,"Please update your name!",Toast.LENGTH_SHORT).show();
                        // The profile screen is opened with an empty USER_NAME extra.
                        context.startActivity(new Intent(context, ProfileScreenActivity.class).putExtra(Constants.USER_NAME,""));
                    }
                });
            }
        } catch (Exception e) {
            // A failed bind is only logged, so that card stays partly filled and the list is not
            // brought down.
            Crashlytics.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        // In horizontal mode the strip shows the categories and, in its last slot, the footer, up to
        // HORIZONTAL_CARDS_COUNT slots in all; a shorter list gives a shorter strip.
        return isGrid ? mDataSize : Math.min(mDataSize + 1, Constants.HORIZONTAL_CARDS_COUNT);
    }

    @Override
    public int getItemViewType(int position) {
        // In strip mode only the last slot is the footer; with two categories and a cap of three
        // or more, positions 0 and 1 bind categories and position 2 is the "see all" card.
        return isPositionFooter(position) ? VIEW_TYPES.Footer : VIEW_TYPES.Normal;
    }





    /**
     * Ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    class VIEW_TYPES {
        public static final int Normal = 0;
        public static final int Footer = 1;
    }

    private boolean isPositionFooter(int position) {
        //show see all card only when the card is used as horizontal list
        return !isGrid && (position == (getItemCount() - 1));
    }

    /**
     * The holders are inner classes, not static ones, so they can read the adapter's isGrid when
     * sizing their card.
     */
    public class DepartmentViewHolder extends RecyclerView.ViewHolder {

        TextView mTvdepartmentName;
        FrameLayout cardHolder;
        ImageView mImDepartmentImage;

        public DepartmentViewHolder(View itemView) {
            super(itemView);
            mTvdepartmentName = itemView.findViewById(R.id.id_tv_department_name);
            cardHolder = itemView.findViewById(R.id.card_holder);
            mImDepartmentImage = itemView.findViewById(R.id.id_im_department);

            // The card is sized from the shared card constants and the adapter's mode, with the
            // last argument false for a category card.
            Util.setCardDimensions(cardHolder, Constants.CARD_WIDTH, Constants.CARD_HEIGHT, Constants.CARD_TOP_BOTTOM_MARGIN, isGrid, false);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout cardHolder;
        TextView mTvSeeAll;


        public FooterViewHolder(View itemView) {
            super(itemView);

            cardHolder = itemView.findViewById(R.id.card_holder);
            mTvSeeAll = itemView.findViewById(R.id.id_tv_see_all_card);
            // Same sizing call as the category card, but with the last argument true for this
            // footer.
            Util.setCardDimensions(cardHolder, Constants.CARD_WIDTH, Constants.CARD_HEIGHT, Constants.CARD_TOP_BOTTOM_MARGIN, isGrid, true);
        }
    }

}
