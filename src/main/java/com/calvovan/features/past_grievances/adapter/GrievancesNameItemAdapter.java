package com.calvovan.features.past_grievances.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvovan.R;
import com.calvovan.model.GrievanceType;
import com.calvovan.utils.Util;

import java.util.ArrayList;

/**
 * Loads the Grievance Name details.
 * Presenter for list of Grievance Names
 * <p>
 * - Grievance Name type
 *
 */

public class GrievancesNameItemAdapter extends RecyclerView.Adapter<GrievancesNameItemAdapter.GrievanceNameViewHolder> {

    private ArrayList<GrievanceType> mGrievancesList;
    private Context mContext;

    public GrievancesNameItemAdapter(ArrayList<GrievanceType> mGrievancesList,
                                     Context context) {
        this.mGrievancesList = mGrievancesList;
        this.mContext = context;
    }

    @Override
    public GrievanceNameViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_layout_grievance_name, viewGroup, false);

        return new GrievanceNameViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(GrievanceNameViewHolder viewHolder, int position) {
        // Numbers the rows from 1, so the first item reads "1. <name>". The name comes from
        // Util.getLocaleText, which picks the translation for the context passed in.
        viewHolder.mGrievanceTypeName.setText((position + 1) + ". " +
                Util.getLocaleText(mContext, mGrievancesList.get(position).getTranslation()));
    }

    @Override
    public int getItemCount() {
        return mGrievancesList.size();
    }

    static class GrievanceNameViewHolder extends RecyclerView.ViewHolder {
        TextView mGrievanceTypeName;

        GrievanceNameViewHolder(View itemView) {
            super(itemView);
            mGrievanceTypeName = (TextView) itemView.findViewById(R.id.id_tv_grievance_type_name);

        }
    }
}
