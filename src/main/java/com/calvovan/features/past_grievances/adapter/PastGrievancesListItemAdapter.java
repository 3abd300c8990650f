/*
 * Shows past grievances as cards, either in a grid or in a horizontal strip. In strip mode
 * getItemCount caps the rows at HORIZONTAL_CARDS_COUNT. Once the list reaches that size,
 * isPositionFooter turns the last slot into a "see all" card that opens ViewAllPastGrievances.
 * getItemViewType passes that choice to onCreateViewHolder, and onBindViewHolder picks its branch
 * by holder class. Each grievance card shows the grievance number with its id enlarged, a
 * capitalized and color-coded status and the category image; a tap opens the detail screen or the
 * profile screen depending on the stored user name.
 */
package com.calvovan.features.past_grievances.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.features.past_grievances.activities.GrievanceDetailActivity;
import com.calvovan.features.past_grievances.activities.ViewAllPastGrievances;
import com.calvovan.features.profile.ProfileScreenActivity;
import com.calvovan.model.PastGrievanceDataModel;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Loads the list of Grievances.
 * Presenter for Grievance list
 * <p>
 * - Grievance ID, status and category image, with a "see all" footer card.
 */

public class PastGrievancesListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<PastGrievanceDataModel> mPastGrievanceDataModelArrayList;
    private Context mContext;
    /**
     * True for the grid, which shows every item with no footer; false for the capped strip.
     */
    private boolean isGrid;

    public PastGrievancesListItemAdapter(ArrayList<PastGrievanceDataModel> pastGrievanceDataModelArrayList,
                                         Context context, boolean isGrid) {
        this.mPastGrievanceDataModelArrayList = pastGrievanceDataModelArrayList;
        this.mContext = context;
        this.isGrid = isGrid;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than Normal or Footer, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPES.Normal) {
            View mView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_layout_past_grievance, parent, false);
            holder = new PastGrievancesViewHolder(mView);
        } else if (viewType == VIEW_TYPES.Footer) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.layout_see_all_card, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    class VIEW_TYPES {
        public static final int Normal = 0;
        public static final int Footer = 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and sent to Crashlytics, leaving that row
        // part-filled instead of crashing the list.
        try {
            if (holder instanceof PastGrievancesViewHolder) {
                final PastGrievancesViewHolder pastGrievancesViewHolder = (PastGrievancesViewHolder) holder;
                String grievances_text = mContext.getString(R.string.text_grievance_no);
                // If the label were "Grievance No" and the id 42, the text is "Grievance No\n42";
                // the span starts at the label length plus one to skip the newline, so only "42"
                // is drawn at 1.5 times size.
                String preText = grievances_text + "\n" + Integer.toString(mPastGrievanceDataModelArrayList.get(position).getId());
                SpannableString ss = new SpannableString(preText);
                ss.setSpan(new RelativeSizeSpan(1.5f), grievances_text.length() + 1, preText.length(), 0);

                pastGrievancesViewHolder.mTvcategoryName.setText(ss);
                pastGrievancesViewHolder.mTvStatus.setText(Util.getCapitalizedStatus(mPastGrievanceDataModelArrayList.get(position).getStatus()));

                String status = mPastGrievanceDataModelArrayList.get(position).getStatus();
                // Util picks the background color from the raw status string, not the capitalized
                // one.
                Util.setStatusBackgroundColor(pastGrievancesViewHolder.mTvStatus, status, mContext);

                // The position is captured at bind, and the list is read again with it when the
                // card is tapped.
                pastGrievancesViewHolder.cardHolder.setOnClickListener(v -> {
                    // Opening the detail screen requires a user name other than the default
                    // "Calvovan User". Otherwise the user is sent to the profile screen to set
                    // one.
                    if (SharedPreferenceHelper.getInstance(mContext).getUserName() != null &&
                            !SharedPreferenceHelper.getInstance(mContext).getUserName().isEmpty() &&
                            !SharedPreferenceHelper.getInstance(mContext).getUserName().equalsIgnoreCase("Calvovan User")) {
                        mContext.startActivity(new Intent(mContext, GrievanceDetailActivity.class).
                                putExtra(Constants.GRIEVANCES_ID_KEY, mPastGrievanceDataModelArrayList.get(position).getId()));
                    } else {
                        // The profile screen gets an empty USER_NAME extra, after a short toast
                        // asking for a name.
                        Toast.makeText(mContext, "Please update your name!", Toast.LENGTH_SHORT).show();
                        mContext.startActivity(new Intent(mContext, ProfileScreenActivity.class).
                                putExtra(Constants.USER_NAME, ""));
                    }
                });
                // Loaded from the large cached image folder with the logo drawable as placeholder
                // and error image; a null category throws and is caught below.
                Picasso.with(mContext).load(Constants.BASE_MEDIA_URL +
                        Constants.IMAGE_CACHED_LARGE +
                        mPastGrievanceDataModelArrayList.get(position).getCategory().getImage())
                        .placeholder(ContextCompat.getDrawable(mContext, R.drawable.ic_telanga_logo))
                        .error(ContextCompat.getDrawable(mContext, R.drawable.ic_telanga_logo))
                        .into(pastGrievancesViewHolder.mImCategory);
                // With fewer cards than HORIZONTAL_CARDS_COUNT there is no footer, so the last
                // real card is resized with CARD_MARGIN and the true flag, the flag the footer
                // card gets.
                if (mPastGrievanceDataModelArrayList.size() < Constants.HORIZONTAL_CARDS_COUNT) {
                    if (position == mPastGrievanceDataModelArrayList.size() - 1)
                        Util.setCardDimensions(pastGrievancesViewHolder.cardHolder, Constants.CARD_WIDTH, Constants.CARD_HEIGHT, Constants.CARD_MARGIN,
                                isGrid, true);
                }
            } else {
                FooterViewHolder viewHolder = (FooterViewHolder) holder;
                viewHolder.mTvSeeAll.setOnClickListener(v -> mContext.startActivity(new Intent(mContext, ViewAllPastGrievances.class)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        // Grid mode shows every item; strip mode shows at most HORIZONTAL_CARDS_COUNT slots. If
        // that count were 5, a list of 8 gives 5 rows, the fifth being the footer, and a list of 3
        // gives 3 cards.
        return isGrid ? mPastGrievanceDataModelArrayList.size() :
                (mPastGrievanceDataModelArrayList.size() < Constants.HORIZONTAL_CARDS_COUNT)
                        ? mPastGrievanceDataModelArrayList.size() : Constants.HORIZONTAL_CARDS_COUNT;

    }

    /**
     * Inner rather than static, so its constructor can read isGrid when sizing the card.
     */
    public class PastGrievancesViewHolder extends RecyclerView.ViewHolder {

        TextView mTvcategoryName, mTvStatus;
        FrameLayout cardHolder;
        ImageView mImCategory;

        public PastGrievancesViewHolder(View itemView) {

            super(itemView);
            mTvcategoryName = (TextView) itemView.findViewById(R.id.id_tv_department_name);
            cardHolder = (FrameLayout) itemView.findViewById(R.id.card_holder);
            mImCategory = (ImageView) itemView.findViewById(R.id.id_im_department);
            mTvStatus = (TextView) itemView.findViewById(R.id.id_tv_status);
            // Sizing happens once per created holder, with the false flag and the top-bottom
            // margin; binding only resizes the last card of a short strip.
            Util.setCardDimensions(cardHolder, Constants.CARD_WIDTH, Constants.CARD_HEIGHT,
                    Constants.CARD_TOP_BOTTOM_MARGIN, isGrid, false);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        FrameLayout cardHolder;
        TextView mTvSeeAll;

        public FooterViewHolder(View itemView) {
            super(itemView);
            this.cardHolder = (FrameLayout) itemView.findViewById(R.id.card_holder);
            mTvSeeAll = (TextView) itemView.findViewById(R.id.id_tv_see_all_card);
            // Footer cards are sized with the true flag, matching the last card of a short strip.
            Util.setCardDimensions(cardHolder, Constants.CARD_WIDTH, Constants.CARD_HEIGHT,
                    Constants.CARD_TOP_BOTTOM_MARGIN, isGrid, true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (isPositionFooter(position)) ?
                VIEW_TYPES.Footer : VIEW_TYPES.Normal;
    }

    // In the horizontal list, the last visible slot becomes the "see all" card once the list is full
    private boolean isPositionFooter(int position) {
        // A footer appears only in strip mode with at least HORIZONTAL_CARDS_COUNT items, and it
        // takes the index of the item at that slot, so that item is not shown in the strip.
        return (!isGrid && (mPastGrievanceDataModelArrayList.size() >= Constants.HORIZONTAL_CARDS_COUNT &&
                position == Constants.HORIZONTAL_CARDS_COUNT - 1));
    }
}
