/*
 * Shows the grievance types of one category as checkable rows and keeps a caller-supplied list of
 * selected type ids in step with the checkboxes. Each checkbox change records its state by adapter
 * position, adds or removes the type's id in the shared list, and hands that same list to the
 * fragment passed in as SelectedItemsDispatcher. Binding restores each row's check state and text
 * color from the map, and tapping the type text toggles the checkbox, which runs the same path.
 */
package com.calvovan.features.grievances_list;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvovan.R;
import com.calvovan.features.grievances_list.fragments.ListOfGrievancesFragment;
import com.calvovan.model.Category;
import com.calvovan.model.GrievanceType;
import com.calvovan.model.Translation;
import com.calvovan.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ListOfGrievancesItemAdapter extends RecyclerView.Adapter<ListOfGrievancesItemAdapter.GrievanceListItemViewHolder> {

    private ArrayList<GrievanceType> grievanceTypeArrayList;
    private Category mCategory;
    private Context context;
    /**
     * Owned by the caller and changed in place; this same instance is what gets dispatched after
     * each change.
     */
    private ArrayList<Integer> selectedGrievanceIdList;
    private SelectedItemsDispatcher dispatcherContext;


    /**
     * Check state keyed by adapter position, not by grievance id; a position with no entry binds
     * as unchecked with gray text.
     */
    private HashMap<Integer, Boolean> isChecked = new HashMap<>();


    public ListOfGrievancesItemAdapter(Category category, ArrayList<Integer> selectedGrievanceIdList, Context context, ListOfGrievancesFragment fragment) {
        // The cast requires the category's list to be an ArrayList; any other List implementation
        // throws ClassCastException here.
        this.grievanceTypeArrayList = (ArrayList<GrievanceType>) category.getGrievanceTypes();
        this.context = context;
        mCategory = category;
        this.selectedGrievanceIdList = selectedGrievanceIdList;
        dispatcherContext = fragment;
    }

    public interface SelectedItemsDispatcher {
        void dispatchSelectedIdsList(ArrayList<Integer> selectedGrievanceIdsList);
    }

    @Override
    public GrievanceListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grievance_type, parent, false);
        return new GrievanceListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GrievanceListItemViewHolder holder, int position) {
        Translation translation = grievanceTypeArrayList.get(position).getTranslation();
        holder.mTvGrievanceType.setText(Util.getLocaleText(context, translation));
        if (this.isChecked.containsKey(position)) {
            holder.mCbGrievancesType.setChecked(this.isChecked.get(position));
            if (isChecked.get(position)) {
                setGrievanceTextToGreen(holder.mTvGrievanceType);
            } else {
                setGrievanceTextToGray(holder.mTvGrievanceType);
            }

        } else {
            setGrievanceTextToGray(holder.mTvGrievanceType);
            holder.mCbGrievancesType.setChecked(false);
        }

        // Tapping the text toggles the checkbox; setChecked then fires the checkbox listener,
        // which updates the map and the selected ids.
        holder.mTvGrievanceType.setOnClickListener(view -> {
            if (holder.mCbGrievancesType.isChecked()) {
                setGrievanceTextToGray(holder.mTvGrievanceType);
                holder.mCbGrievancesType.setChecked(false);
            } else {
                holder.mCbGrievancesType.setChecked(true);
                setGrievanceTextToGreen(holder.mTvGrievanceType);
            }
        });
    }

    private void setGrievanceTextToGray(TextView grievanceTextView) {
        grievanceTextView.setTextColor(ContextCompat.getColor(context, R.color.gray));
    }

    private void setGrievanceTextToGreen(TextView grievanceTextView) {
        grievanceTextView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    @Override
    public int getItemCount() {
        return grievanceTypeArrayList.size();
    }

    public class GrievanceListItemViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvGrievanceType;
        private CheckBox mCbGrievancesType;

        public GrievanceListItemViewHolder(View itemView) {
            super(itemView);
            mTvGrievanceType = (TextView) itemView.findViewById(R.id.id_tv_grievance_type);
            mCbGrievancesType = (CheckBox) itemView.findViewById(R.id.id_cb_grievance_type);
            // Attached once per holder, so setChecked calls made while binding also run it
            // whenever they change the state, writing the map and the id list just as a user tap
            // does.
            mCbGrievancesType.setOnCheckedChangeListener((compoundButton, isCheckBoxChecked) -> {
                isChecked.put(getAdapterPosition(), isCheckBoxChecked);
                if (isCheckBoxChecked) {
                    // The contains check keeps each id at most once, even when a rebind re-checks
                    // an already selected row.
                    if (!selectedGrievanceIdList.contains(grievanceTypeArrayList.get(getAdapterPosition()).getId())) {
                        selectedGrievanceIdList.add(grievanceTypeArrayList.get(getAdapterPosition()).getId());
                        dispatcherContext.dispatchSelectedIdsList(selectedGrievanceIdList);
                    }

                } else {
                    // Integer.valueOf makes remove drop the id by value; a plain int would select
                    // remove by index. An id not in the list leaves it unchanged but is still
                    // dispatched.
                    selectedGrievanceIdList.remove(Integer.valueOf(grievanceTypeArrayList.get(getAdapterPosition()).getId()));
                    dispatcherContext.dispatchSelectedIdsList(selectedGrievanceIdList);
                }
            });
        }
    }
}
