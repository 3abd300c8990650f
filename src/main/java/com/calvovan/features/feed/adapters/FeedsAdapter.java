/*
 * Binds a list of grievance feed records to RecyclerView rows, one inflated item_layout_feed row
 * per record. onCreateViewHolder inflates a row and FeedsViewHolder looks up its child views once;
 * onBindViewHolder then fills them from the record at that position. While binding it shows or
 * hides the assigned-officer, grievance-type and attachment blocks, and loads the category and
 * officer images through Picasso. Tapping a row opens the grievance detail screen with the
 * record's id and user id. The list given to the constructor is stored as is, so rows and the item
 * count always reflect that same list instance.
 */
package com.calvovan.features.feed.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.features.feed.FeedGrievanceDetailActivity;
import com.calvovan.model.FeedDataModel;
import com.calvovan.utils.CircleTransform;
import com.calvovan.utils.Constants;
import com.calvovan.utils.Util;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import timber.log.Timber;

public class FeedsAdapter extends RecyclerView.Adapter<FeedsAdapter.FeedsViewHolder> {

    /**
     * Stored without copying; getItemCount and onBindViewHolder read it directly, so whoever
     * changes this list must notify the adapter.
     */
    private ArrayList<FeedDataModel> mFeedModelArrayList;
    private Context mContext;

    public FeedsAdapter(Context context, ArrayList<FeedDataModel> feedDataModelArrayList) {
        this.mFeedModelArrayList = feedDataModelArrayList;
        this.mContext = context;
    }

    @Override
    public FeedsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_feed, parent, false);
        return new FeedsViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(FeedsViewHolder holder, final int position) {
        // One catch covers the whole row: a failure such as a null nested object is printed and
        // sent to Crashlytics, and the row keeps whatever was set before the failure, which on a
        // recycled holder can be another record's values.
        try {
            final FeedDataModel feedDataModel = mFeedModelArrayList.get(position);
            // Grievance number is the id behind a hash sign, e.g. id 42 shows "#42".
            holder.mTvGrievanceNumber.setText("#" + feedDataModel.getId());
            holder.mTvHeader.setText(feedDataModel.getLatestUpdate().getHeading());
            holder.mTvUpdatedTime.setText(Util.geFormattedTime(feedDataModel.getUpdatedAt()));
            holder.mTvCategoryName.setText(Util.getLocaleText(mContext, feedDataModel.getCategory().getTranslation()));
            holder.mTvGrievanceStatus.setText(Util.getCapitalizedStatus(feedDataModel.getStatus()));
            // Text and background color both come from the same status string, so they always
            // agree for a given record.
            Util.setStatusBackgroundColor(holder.mTvGrievanceStatus, feedDataModel.getStatus(), mContext);
            // Only non-closed grievances with a current escalation show the assigned officer block.
            // The others hide it, so showOfficerDetails is skipped for them.
            if (!feedDataModel.getStatus().equalsIgnoreCase("closed") && feedDataModel.getCurrentEscalation().getResolutionDeadline() != null) {
                holder.mLayoutCurrentlyAssignedToYou.setVisibility(View.VISIBLE);
                showOfficerDetails(feedDataModel, holder);
            } else {
                holder.mLayoutCurrentlyAssignedToYou.setVisibility(View.GONE);
            }

            // The URL is the base media URL, then the large cached image path, then the category's
            // image name; the logo drawable shows while loading and when loading fails.
            Picasso.with(mContext).load(Constants.BASE_MEDIA_URL + Constants.IMAGE_CACHED_LARGE + feedDataModel.getCategory().getImage())
                    .error(R.drawable.ic_telanga_logo).placeholder(R.drawable.ic_telanga_logo).into(holder.mImCategoryImage);
            // Visibility is set in every branch because holders are recycled and would otherwise
            // keep the previous record's state. Only the first two types are shown, numbered "1."
            // and "2."; a third or later type is not displayed.
            if (feedDataModel.getGrievanceTypes().size() > 0) {
                holder.mLayoutGrievanceTypes.setVisibility(View.VISIBLE);
                Timber.e(Util.getLocaleText(mContext, feedDataModel.getGrievanceTypes().get(0).getTranslation()));
                if (feedDataModel.getGrievanceTypes().size() > 1) {
                    holder.mTvGrivanceTypeTwo.setVisibility(View.VISIBLE);
                    holder.mTvGrivanceTypeOne.setText("1." + Util.getLocaleText(mContext, feedDataModel.getGrievanceTypes().get(0).getTranslation())
                    );

                    holder.mTvGrivanceTypeTwo.setText("2." + Util.getLocaleText(mContext, feedDataModel.getGrievanceTypes().get(1).getTranslation()));

                } else {
                    holder.mTvGrivanceTypeOne.setText("1." + Util.getLocaleText(mContext, feedDataModel.getGrievanceTypes().get(0).getTranslation()));

                    // Hidden here and shown again in the two-type branch, as holders are recycled.
                    holder.mTvGrivanceTypeTwo.setVisibility(View.GONE);
                }
            } else {
                holder.mLayoutGrievanceTypes.setVisibility(View.GONE);
            }
            // A null user name falls back to the fixed label "Calvovan User" after the localized
            // "reported by" text.
            if (feedDataModel.getUser().getName() != null) {
                holder.mTvUserName.setText(mContext.getString(R.string.text_reported_by) + " " + feedDataModel.getUser().getName());
            } else {
                holder.mTvUserName.setText(mContext.getString(R.string.text_reported_by) + " " + "Calvovan User");
            }
            // A fresh listener is set on each bind and captures this record, not the position, so
            // a recycled row opens the record it currently shows.
            holder.mLayoutFeed.setOnClickListener(view -> mContext.startActivity(new Intent(mContext, FeedGrievanceDetailActivity.class).putExtra(Constants.GRIEVANCES_ID_KEY,
                    feedDataModel.getId()).putExtra(Constants.USER_ID,
                    feedDataModel.getUserId())));

            // A non-empty attachment list only reveals the attachment icon; the attachments layout
            // is hidden in both branches.
            if (feedDataModel.getAttachments().size() > 0) {
                holder.mImAttachmentsIcon.setVisibility(View.VISIBLE);
                holder.mLayoutAttachments.setVisibility(View.GONE);
            } else {
                holder.mImAttachmentsIcon.setVisibility(View.GONE);
                holder.mLayoutAttachments.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void showAttachmentsByUser(FeedDataModel feedDataModel, FeedsViewHolder holder) throws Exception {
    }

    /**
     * Fills the assigned-officer block; onBindViewHolder calls it only when the resolution
     * deadline is non-null, so the parse below always gets a string.
     */
    private void showOfficerDetails(FeedDataModel feedDataModel, FeedsViewHolder holder) {
        holder.mTvOfficerName.setText(feedDataModel.getCurrentEscalation().getOfficerName());
        holder.mTvOfficerDesignation.setText(feedDataModel.getCurrentEscalation().getOfficerDesignation());
        // The deadline is parsed with one pattern and re-formatted day first with a second pattern
        // before being shown after the "Resolution deadline:" label.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd");
        try {
            Date date = sdf.parse(feedDataModel.getCurrentEscalation().getResolutionDeadline());
            SimpleDateFormat newDateFormatter = new SimpleDateFormat("dd-mm-yyyy");
            holder.mTvDeadlineDate.setText("Resolution deadline: " + " " + newDateFormatter.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The avatar is cropped to a circle by CircleTransform, with the dark profile drawable
        // shown while loading and on failure.
        Picasso.with(mContext).load(Constants.BASE_MEDIA_URL + Constants.IMAGE_CACHED_PROFILE +
                feedDataModel.getCurrentEscalation().getAvatar())
                .error(R.drawable.ic_profile_dark)
                .placeholder(R.drawable.ic_profile_dark)
                .transform(new CircleTransform())
                .into(holder.mImOfficerDisplayPicture);
    }

    @Override
    public int getItemCount() {
        return mFeedModelArrayList.size();
    }

    /**
     * Caches each child view once per inflated row so every rebind reuses the lookups instead of
     * calling findViewById again.
     */
    static class FeedsViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mLayoutFeed;
        private TextView mTvGrievanceNumber;
        private TextView mTvGrievanceStatus;
        private TextView mTvHeader;
        private TextView mTvUpdatedTime;
        private ImageView mImCategoryImage;
        private TextView mTvCategoryName;
        private TextView mTvGrivanceTypeOne;
        private TextView mTvGrivanceTypeTwo;
        private TextView mTvUserName;
        private TextView mTvOfficerName;
        private LinearLayout mLayoutGrievanceTypes;
        private LinearLayout mLayoutAttachments;
        private RecyclerView mRcvFileTypes;
        private TextView mTvOfficerDesignation;
        private ImageView mImOfficerDisplayPicture;
        private TextView mTvDeadlineDate;
        private ImageView mImAttachmentsIcon;
        private LinearLayout mLayoutCurrentlyAssignedToYou;

        public FeedsViewHolder(View itemView) {
            super(itemView);
            mLayoutFeed = (LinearLayout) itemView.findViewById(R.id.id_layout_feed);
            mTvGrievanceNumber = (TextView) itemView.findViewById(R.id.id_grievance_number);
            mTvGrievanceStatus = (TextView) itemView.findViewById(R.id.id_tv_current_status);
            mTvHeader = (TextView) itemView.findViewById(R.id.id_tv_header);
            mTvUpdatedTime = (TextView) itemView.findViewById(R.id.id_tv_updated_time);
            mImCategoryImage = (ImageView) itemView.findViewById(R.id.id_im_category_image);
            mTvCategoryName = (TextView) itemView.findViewById(R.id.id_tv_category_name);
            mTvGrivanceTypeOne = (TextView) itemView.findViewById(R.id.id_tv_grievance_type_one);
            mTvGrivanceTypeTwo = (TextView) itemView.findViewById(R.id.id_tv_grievance_type_two);
            mTvUserName = (TextView) itemView.findViewById(R.id.id_tv_grievancereporter);
            mTvOfficerName = (TextView) itemView.findViewById(R.id.id_tv_assignee_name);
            mLayoutGrievanceTypes = (LinearLayout) itemView.findViewById(R.id.id_layout_grievanceTypes);
            mLayoutAttachments = (LinearLayout) itemView.findViewById(R.id.id_layout_attachments);
            mRcvFileTypes = (RecyclerView) itemView.findViewById(R.id.id_rcv_file_types);
            mTvOfficerDesignation = (TextView) itemView.findViewById(R.id.id_tv_assignee_designation);
            mImOfficerDisplayPicture = (ImageView) itemView.findViewById(R.id.id_im_reporter);
            mTvDeadlineDate = (TextView) itemView.findViewById(R.id.id_tv_deadline_date);
            mImAttachmentsIcon = (ImageView) itemView.findViewById(R.id.id_im_attachments);
            mLayoutCurrentlyAssignedToYou = (LinearLayout) itemView.findViewById(R.id.id_layout_currently_assigned_to);
        }
    }
}
