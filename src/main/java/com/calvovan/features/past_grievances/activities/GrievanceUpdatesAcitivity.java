/*
 * Lists the grievance updates passed in the launching intent, in a vertical list under a toolbar
 * with an up arrow and the updates title. onCreate reads the list from the extras first, then
 * finds the views, then attaches layout manager, spacing and adapter. Unlike the other screens
 * here it catches no exceptions.
 */
package com.calvovan.features.past_grievances.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.calvovan.R;
import com.calvovan.base.BaseActivity;
import com.calvovan.features.past_grievances.adapter.GrievanceUpdatesAdapter;
import com.calvovan.model.GrievanceUpdatesModel;
import com.calvovan.utils.Constants;
import com.calvovan.utils.ItemOffsetDecoration;

import java.util.ArrayList;

public class GrievanceUpdatesAcitivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView mRcvGrievancesUpdates;
    private ArrayList<GrievanceUpdatesModel> mUpdatesModelList;

    @Override
    protected int getContentView() {
        return R.layout.activity_grievance_updates_acitivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getUpdatesData();
        findViews();
        setUpdatesData();
    }

    private void setUpdatesData() {
        // The adapter takes the list straight from the intent, null included.
        GrievanceUpdatesAdapter adapter = new GrievanceUpdatesAdapter(mUpdatesModelList,this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mRcvGrievancesUpdates.setLayoutManager(linearLayoutManager);
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(this,R.dimen.rcv_margin);
        mRcvGrievancesUpdates.addItemDecoration(itemOffsetDecoration);
        mRcvGrievancesUpdates.setAdapter(adapter);
    }

    private void findViews() {
        mRcvGrievancesUpdates = (RecyclerView)findViewById(R.id.id_rcv_grievances_updates);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The action bar calls below carry no null check, so the layout is expected to hold a
        // toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.text_updates));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    private void getUpdatesData() {
        // With no extras the list stays null; with extras but no GRIEVANCE_UPDATES entry,
        // getSerializable gives null as well.
        if (getIntent().getExtras() != null)
            mUpdatesModelList = (ArrayList<GrievanceUpdatesModel>) getIntent().getExtras().getSerializable(Constants.GRIEVANCE_UPDATES);
    }
}
