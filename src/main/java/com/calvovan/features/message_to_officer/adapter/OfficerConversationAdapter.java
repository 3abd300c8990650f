/*
 * Fills a RecyclerView with message records, using one of two row layouts for each item.
 * getItemViewType marks a message as outgoing when its messageable type contains "User" and as
 * incoming otherwise. onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * the three text views. The context captured while creating rows is reused during binding to
 * resolve localized village and mandal names.
 */
package com.calvovan.features.message_to_officer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvovan.R;
import com.calvovan.model.MessageData;
import com.calvovan.utils.Util;

import java.util.ArrayList;

public class OfficerConversationAdapter extends RecyclerView.Adapter<OfficerConversationAdapter.OfficerConversationViewHolder> {

    private ArrayList<MessageData> mMessageDataArrayList;
    private Context mContext;
    private static final int OUTGOING_VIEW = 1;
    private static final int INCOMING_VIEW = 2;

    public OfficerConversationAdapter(ArrayList<MessageData> messages) {
        this.mMessageDataArrayList = messages;
    }

    @Override
    public OfficerConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // mContext is set here rather than in the constructor, so binding relies on a row having
        // been created first, which RecyclerView does before its first bind.
        mContext = parent.getContext();
        if (viewType == INCOMING_VIEW) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_layout_incoming_message, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_layout_out_going_message, parent, false);
        }
        return new OfficerConversationViewHolder(view);

    }

    @Override
    public void onBindViewHolder(OfficerConversationViewHolder holder, final int position) {
        final MessageData messageData = mMessageDataArrayList.get(position);
        holder.mTvUserMessage.setText(messageData.getContent());
        // With a village the label reads "name, village (mandal)", and without one it reads "name
        // (designation)". The village's mandal is read without a null check.
        if (messageData.getMessageable().getVillage() != null) {
            String villageName = Util.getLocaleText(mContext, messageData.getMessageable().getVillage().getTranslation());
            String mandalName = Util.getLocaleText(mContext, messageData.getMessageable().getVillage().getMandal().getTranslation());
            holder.mTvUserNameAndLocation.setText(messageData.getMessageable().getName() + ", " + villageName + " " + "(" + mandalName + ")");
        } else {
            holder.mTvUserNameAndLocation.setText(messageData.getMessageable().getName() + " " + "(" + messageData.getMessageable().getDesignation() + ")");
        }
        String createdAt = messageData.getCreatedAt();
        // Only the token after the first space of createdAt goes to the 12-hour formatter. A value
        // with no space makes split return one element, and index 1 then throws
        // ArrayIndexOutOfBoundsException.
        holder.mTvMessagePostedTime.setText(Util.getTwelveHoursTime(createdAt.split(" ")[1]));

    }

    @Override
    public int getItemCount() {
        return mMessageDataArrayList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Any type string that contains "User" anywhere counts as outgoing. Every other type,
        // including one that merely differs in case, is shown with the incoming layout.
        return (mMessageDataArrayList.size() > 0 && mMessageDataArrayList.get(position).getMessageableType().contains("User")) ? OUTGOING_VIEW : INCOMING_VIEW;
    }

    /**
     * Caches the three text views once per inflated row, so binding avoids repeated lookups. Both
     * row layouts need all three ids, or the matching fields stay null.
     */
    static class OfficerConversationViewHolder extends RecyclerView.ViewHolder {
        TextView mTvUserMessage, mTvUserNameAndLocation, mTvMessagePostedTime;

        public OfficerConversationViewHolder(View itemView) {
            super(itemView);

            mTvUserMessage = (TextView) itemView.findViewById(R.id.id_tv_user_message);
            mTvUserNameAndLocation = (TextView) itemView.findViewById(R.id.id_tv_user_name_location);
            mTvMessagePostedTime = (TextView) itemView.findViewById(R.id.id_tv_messagedate);

        }
    }
}
