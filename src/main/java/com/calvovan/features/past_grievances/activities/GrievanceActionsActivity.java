/*
 * Shows a list of escalation actions handed over in the launching intent, with no network call.
 * onCreate reads the list from the extras, then finds the views and sets up the toolbar, then
 * builds a vertical list with the same item spacing as the other screens. Any exception during
 * these steps is logged and answered with the generic-issue toast.
 */
package com.calvovan.features.past_grievances.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.base.BaseActivity;
import com.calvovan.features.past_grievances.adapter.GrievanceEscalationActionsAdapter;
import com.calvovan.model.EscalationAction;
import com.calvovan.utils.Constants;
import com.calvovan.utils.ItemOffsetDecoration;

import java.util.ArrayList;

public class GrievanceActionsActivity extends BaseActivity{

    private ArrayList<EscalationAction> mEscalationActionList;
    private RecyclerView mRcvActionsList;

    @Override
    protected int getContentView() {
        return R.layout.activity_grievance_actions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try{

            // Runs before the views exist because it only touches the intent and may show a toast.
            getGrievanceActionsList();
            findViews();
            showGrievanceActionsList();
        }catch (Exception ex){
            Crashlytics.logException(ex);
            showToast(getResources().getString(R.string.text_generic_issue));
        }
    }

    private void getGrievanceActionsList() {
        // With no extra under GRIEVANCE_ACTION the list stays null and the generic-issue toast
        // shows; the adapter is still built afterwards with that null list.
        if (getIntent().hasExtra(Constants.GRIEVANCE_ACTION))
            mEscalationActionList = (ArrayList<EscalationAction>) getIntent().getExtras().getSerializable(Constants.GRIEVANCE_ACTION);
        else
            showToast(getResources().getString(R.string.text_generic_issue));

    }


    private void findViews() {
        mRcvActionsList = (RecyclerView)findViewById(R.id.ic_rcv_actions_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The toolbar becomes the action bar before its home button and title are set, since
            // getSupportActionBar returns the bar installed here.
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(R.string.text_grievance_actions);
        }

    }

    private void showGrievanceActionsList() {
        // The adapter gets the intent's list as it is; the view shows it through a vertical linear
        // layout manager with margin decoration.
        GrievanceEscalationActionsAdapter adapter = new GrievanceEscalationActionsAdapter(mEscalationActionList,this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRcvActionsList.setLayoutManager(linearLayoutManager);
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(this, R.dimen.rcv_margin);
        mRcvActionsList.addItemDecoration(itemOffsetDecoration);
        mRcvActionsList.setAdapter(adapter);


    }
}
