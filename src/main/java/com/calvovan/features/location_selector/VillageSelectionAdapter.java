/*
 * Adapts a list of VillageModel to a list widget, with one row per village showing its
 * locale-specific name. Each row is inflated once from the shared location item layout and then
 * reused, with its TextView cached in a view holder set as the view's tag. getItem gives back the
 * position itself and all ids are 0, so the village for a row is looked up in the list by that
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
import com.calvovan.model.VillageModel;
import com.calvovan.utils.Util;

import java.util.ArrayList;

public class VillageSelectionAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<VillageModel> mVillageModelArrayList;

    public VillageSelectionAdapter(Context context, ArrayList<VillageModel> villageModels) {
        this.mContext = context;
        // The list is kept by reference, so edits the caller makes to it later are seen on the
        // next getCount or getView.
        this.mVillageModelArrayList = villageModels;
    }

    @Override
    public int getCount() {
        return mVillageModelArrayList.size();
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

        VillagesViewHolder villageViewHolder;
        // Only a null itemView causes inflation, and otherwise the tag from the recycled view
        // supplies the holder.
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_location_selector, null);
            villageViewHolder = new VillagesViewHolder();
            villageViewHolder.mVillageName = itemView.findViewById(R.id.id_tv_mandal_village_name);
            itemView.setTag(villageViewHolder);
        } else {
            villageViewHolder = (VillagesViewHolder) itemView.getTag();
        }

        // The label is Util.getLocaleText applied to this village's translation; a position
        // outside the list throws IndexOutOfBoundsException.
        villageViewHolder.mVillageName.setText(Util.getLocaleText(mContext, mVillageModelArrayList.get(position).getTranslation()));

        return itemView;

    }

    private static class VillagesViewHolder {
        private TextView mVillageName;
    }
}
