/*
 * Renders a grievance's escalation actions as RecyclerView rows. onBindViewHolder takes the action
 * at the row's position, pulls the officer name from its escalation along with the status,
 * optional comment and creation time, and hands them to setActionDetails. setActionDetails writes
 * the status sentence, shows or hides the comment and formats the date. The view holder looks up
 * its three text views once at inflation, so binding only sets their content. The list is kept as
 * passed, so its size at each call is the row count.
 */
package com.calvovan.features.past_grievances.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvovan.R;
import com.calvovan.model.EscalationAction;
import com.calvovan.model.GrievanceEscalation;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

import java.util.ArrayList;

public class GrievanceEscalationActionsAdapter extends RecyclerView.Adapter<GrievanceEscalationActionsAdapter.EscalationViewHolder> {

    /**
     * Kept as the caller's list, not a copy; getItemCount and onBindViewHolder both read it by
     * position.
     */
    private ArrayList<EscalationAction> mEscalationActionList;
    /**
     * Only read in setActionDetails, to fetch the selected language preference.
     */
    private Context mContext;

    public GrievanceEscalationActionsAdapter(ArrayList<EscalationAction> mEscalationActionList,
                                             Context context) {
        this.mEscalationActionList = mEscalationActionList;
        this.mContext = context;
    }

    @Override
    public EscalationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the RecyclerView while leaving the attaching to it.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_actions, parent, false);
        return new EscalationViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(EscalationViewHolder holder, int position) {

        // Each row reads the escalation's officer name and shows it as the actor in the status
        // line, so a null escalation or officer throws here.
        EscalationAction escalationAction = mEscalationActionList.get(position);
        GrievanceEscalation grievanceEscalation = escalationAction.getGrievanceEscalation();
        // Stays null when the action has no comment, which setActionDetails takes as the signal to
        // hide the comment view.
        String escalationActionComment = null;
        if (escalationAction.getComment() != null)
            escalationActionComment = escalationAction.getComment();
        setActionDetails(holder.mTvActionStatus, holder.mTvActionComment, holder.mTvActionUpdatedDate,
                grievanceEscalation.getOfficer().getName(), escalationAction.getStatus(), escalationActionComment,
                escalationAction.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return mEscalationActionList.size();
    }

    static class EscalationViewHolder extends RecyclerView.ViewHolder {

        TextView mTvActionStatus, mTvActionComment, mTvActionUpdatedDate;

        public EscalationViewHolder(View itemView) {
            super(itemView);
            mTvActionStatus = (TextView) itemView.findViewById(R.id.id_tv_action_status);
            mTvActionComment = (TextView) itemView.findViewById(R.id.id_tv_action_comment);
            mTvActionUpdatedDate = (TextView) itemView.findViewById(R.id.id_tv_action_updated_date);
        }
    }

    /**
     * Builds "<officer> marked status as: <Status>" with the first letter of the status
     * upper-cased and only the status in bold. For officer name "Officer" and status "resolved",
     * the text is "Officer marked status as: Resolved" and the bold span runs from 7 + 19 = 26 to
     * the end, covering "Resolved". An empty status makes substring(0, 1) throw.
     */
    private void setActionDetails(TextView mTvActionStatus, TextView mTvActionComment,
                                  TextView mTvActionUpdateDate, String officerName, String escalationActionStatus,
                                  String escalationActionComment, String escalationCreatedAt) {
        // Both branches build the same English sentence and bold range, so every language
        // preference gives the same status line.
        String langPref = SharedPreferenceHelper.getInstance(mContext).getSelectedLangSelection();
        if (langPref.equalsIgnoreCase(Constants.TELUGU_LANGUAGE_CODE)) {
            String capitalizedStatus = escalationActionStatus.substring(0, 1).toUpperCase() +
                    escalationActionStatus.substring(1);
            String preText = officerName + " marked status as: " + capitalizedStatus;
            SpannableStringBuilder statusText = new SpannableStringBuilder(preText);
            // 19 is the length of " marked status as: ", so only the status is bold
            statusText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), officerName.length()+19, statusText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvActionStatus.setText(statusText);
        } else {
            String capitalizedStatus = escalationActionStatus.substring(0, 1).toUpperCase() +
                    escalationActionStatus.substring(1);
            String preText = officerName + " marked status as: " + capitalizedStatus;
            SpannableStringBuilder statusText = new SpannableStringBuilder(preText);
            statusText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), officerName.length()+19, statusText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvActionStatus.setText(statusText);
        }
        // Rows are recycled, so a null comment hides the view that an earlier row may have shown.
        if (escalationActionComment != null) {
            mTvActionComment.setVisibility(View.VISIBLE);
            // Passing the current typeface keeps its family and only adds italic.
            mTvActionComment.setTypeface(mTvActionComment.getTypeface(), Typeface.ITALIC);
            mTvActionComment.setText("\"" + escalationActionComment + "\"");
        } else {
            mTvActionComment.setVisibility(View.GONE);
        }
        // Creation time is formatted by Util.geFormattedTime, the same helper the updates list
        // uses.
        mTvActionUpdateDate.setText(Util.geFormattedTime(escalationCreatedAt));
    }
}
