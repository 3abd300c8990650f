/*
 * Binds each grievance update to a row showing its heading, body and creation time, with the time
 * formatted through Util.geFormattedTime. Rows are inflated from one layout, and the view holder
 * finds its three text views once, so each bind only sets text.
 */
package com.calvovan.features.past_grievances.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvovan.R;
import com.calvovan.model.GrievanceUpdatesModel;
import com.calvovan.utils.Util;

import java.util.ArrayList;

/**
 * Loads the Grievance updates details.
 * Presenter for list of Grievance Updates
 * <p>
 * - Update heading, body and created date.
 *
 */

public class GrievanceUpdatesAdapter extends RecyclerView.Adapter<GrievanceUpdatesAdapter.GrievanceUpdateViewHolder> {

    /**
     * Held as passed; the adapter reads it by position and its size is the row count.
     */
    private ArrayList<GrievanceUpdatesModel> updatesModelList;
    private Context mContext;

    public GrievanceUpdatesAdapter(ArrayList<GrievanceUpdatesModel> updatesModelList,
                                   Context context) {
        this.updatesModelList = updatesModelList;
        this.mContext = context;
    }

    @Override
    public GrievanceUpdateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_layout_grievance_updates, viewGroup, false);
        return new GrievanceUpdateViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(GrievanceUpdateViewHolder grievanceUpdateViewHolder, int position) {
        // All three fields are set on each bind, so no text from a recycled row carries over.
        GrievanceUpdatesModel updatesModel = updatesModelList.get(position);
        grievanceUpdateViewHolder.mBody.setText(updatesModel.getBody());
        grievanceUpdateViewHolder.mHeader.setText(updatesModel.getHeading());
        // createdAt goes through the same time formatter as the escalation action rows.
        grievanceUpdateViewHolder.mCreatedDate.setText(Util.geFormattedTime(updatesModel.getCreatedAt()));
    }

    @Override
    public int getItemCount() {
        return updatesModelList.size();
    }

    /**
     * Static, so it holds no reference to the adapter; it only caches the row's views.
     */
    static class GrievanceUpdateViewHolder extends RecyclerView.ViewHolder {

        TextView mHeader;
        TextView mBody;
        TextView mCreatedDate;

        public GrievanceUpdateViewHolder(View itemView) {
            super(itemView);
            mHeader = (TextView) itemView.findViewById(R.id.id_tv_update_header);
            mBody = (TextView) itemView.findViewById(R.id.id_tv_update_body);
            mCreatedDate = (TextView) itemView.findViewById(R.id.id_tv_created_date);
        }
    }
}
