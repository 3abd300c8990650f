/*
 * Adapts a list of MandalsModel to a list widget, with one row per mandal showing its
 * locale-specific name. Rows come from the same item layout as the district and village lists and
 * are reused through a view holder kept in each view's tag. getItem returns the position number
 * rather than the model, and every item id is 0, so the model is fetched from the list by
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
import com.calvovan.model.MandalsModel;
import com.calvovan.utils.Util;

import java.util.ArrayList;

public class MandalSelectionAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<MandalsModel> mMandalsModelArrayList;

    public MandalSelectionAdapter(Context context, ArrayList<MandalsModel> mandalsModels) {
        this.mContext = context;
        this.mMandalsModelArrayList = mandalsModels;
    }

    @Override
    public int getCount() {
        // A null list passed to the constructor makes this throw NullPointerException, and an
        // empty list shows no rows.
        return mMandalsModelArrayList.size();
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

        MandalsViewHolder mandalsViewHolder;
        if (itemView == null) {
            // Inflating with a null parent means the parent's layout parameters are not applied to
            // the row root; the annotation above silences lint's warning about it.
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_location_selector, null);
            mandalsViewHolder = new MandalsViewHolder();
            mandalsViewHolder.mMandalName = itemView.findViewById(R.id.id_tv_mandal_village_name);
            itemView.setTag(mandalsViewHolder);
        } else {
            // A recycled row already carries its holder, so its TextView is reused without another
            // lookup.
            mandalsViewHolder = (MandalsViewHolder) itemView.getTag();
        }

        // Text comes from Util.getLocaleText on this mandal's translation; a position past the
        // list end throws IndexOutOfBoundsException.
        mandalsViewHolder.mMandalName.setText(Util.getLocaleText(mContext, mMandalsModelArrayList.get(position).getTranslation()));

        return itemView;

    }

    private static class MandalsViewHolder {
        private TextView mMandalName;
    }
}
