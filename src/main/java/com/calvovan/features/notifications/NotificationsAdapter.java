/*
 * Binds notification models to list rows, each showing the body text and a status bar coloured by
 * read state.
 */
package com.calvovan.features.notifications;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvovan.R;
import com.calvovan.model.NotificationModel;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationsViewHolder> {

    private ArrayList<NotificationModel> mNotificationModelList;
    private Context mContext;

    /**
     * Keeps the caller's list object itself, so rows reflect items the activity appends once it
     * calls notifyDataSetChanged.
     */
    NotificationsAdapter(ArrayList<NotificationModel> mNotificationModelList, Context mContext) {
        this.mNotificationModelList = mNotificationModelList;
        this.mContext = mContext;
    }

    @Override
    public NotificationsAdapter.NotificationsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_notifications, parent, false);
        return new NotificationsViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(NotificationsViewHolder holder, int position) {
        holder.mTvNotificationBody.setText(mNotificationModelList.get(position).getBody());
        // Both branches set a colour so a recycled row never keeps the previous item's state: read
        // items get light gray, unread ones the primary colour.
        if (mNotificationModelList.get(position).getIsRead()) {
            holder.mStatusBar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lightGray));
        } else {
            holder.mStatusBar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's current size, so appended items show up after a
        // notify.
        return mNotificationModelList.size();
    }


    /**
     * Looks up the row's body text and status view once, when the row is created, so binding only
     * sets values.
     */
    static class NotificationsViewHolder extends RecyclerView.ViewHolder {
        TextView mTvNotificationBody;
        View mStatusBar;

        public NotificationsViewHolder(View itemView) {
            super(itemView);
            mTvNotificationBody = (TextView) itemView.findViewById(R.id.id_tv_notification_body);
            mStatusBar = itemView.findViewById(R.id.id_status_color);
        }
    }
}
