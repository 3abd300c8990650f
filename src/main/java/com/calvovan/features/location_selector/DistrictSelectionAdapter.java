/*
 * Adapts a list of DistrictsModel to a list widget, with one row per district showing its
 * locale-specific name. Each row is inflated once from item_layout_location_selector and then
 * reused, and its TextView is kept in a view holder stored as the view's tag. getItem hands back
 * the position number itself and every id is 0, so a row's model is read from the same list by
 * position.
 */
package com.calvovan.features.location_selector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvovan.R;
import com.calvovan.model.DistrictsModel;
import com.calvovan.utils.Util;

import java.util.ArrayList;

public class DistrictSelectionAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Stored as passed, not copied, so later changes the caller makes to this list are what
     * getCount and getView read.
     */
    private ArrayList<DistrictsModel> mDistrictsModelArrayList;

    public DistrictSelectionAdapter(Context context, ArrayList<DistrictsModel> districtsModels) {
        this.mContext = context;
        this.mDistrictsModelArrayList = districtsModels;
    }

    @Override
    public int getCount() {
        return mDistrictsModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View itemView, ViewGroup viewGroup) {

        DistrictsViewHolder districtsViewHolder;
        // A null itemView means there is no recycled row to reuse, while a recycled row's tag
        // already holds its holder, which saves another findViewById.
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_location_selector, null);
            districtsViewHolder = new DistrictsViewHolder();
            districtsViewHolder.mDistrictName = itemView.findViewById(R.id.id_tv_mandal_village_name);
            itemView.setTag(districtsViewHolder);
        } else {
            districtsViewHolder = (DistrictsViewHolder) itemView.getTag();
        }


        // Row text comes from Util.getLocaleText on this district's translation, and a position
        // outside the list throws IndexOutOfBoundsException.
        districtsViewHolder.mDistrictName.setText(Util.getLocaleText(mContext, mDistrictsModelArrayList.get(position).getTranslation()));

        return itemView;

    }

    private static class DistrictsViewHolder {
        private TextView mDistrictName;
    }


}
