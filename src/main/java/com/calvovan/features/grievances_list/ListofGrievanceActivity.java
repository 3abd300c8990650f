/*
 * Hosts the grievance-type list screen: it reads the Category from the launching intent, puts it
 * into a bundle as the fragment's arguments and adds a ListOfGrievancesFragment. The fragment is
 * added only on a fresh start. Back finishes the activity at one back-stack entry and otherwise
 * pops one entry.
 */
package com.calvovan.features.grievances_list;

import android.os.Bundle;

import com.calvovan.R;
import com.calvovan.base.BaseActivity;
import com.calvovan.features.grievances_list.fragments.ListOfGrievancesFragment;
import com.calvovan.model.Category;
import com.calvovan.utils.Constants;
import com.calvovan.utils.Util;

public class ListofGrievanceActivity extends BaseActivity {

    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // When recreated, the fragment manager restores the list fragment and its back stack.
        if (savedInstanceState == null)
            getGrievancesTypesList();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_listof_grievance;
    }

    private void init() {
        mBundle = new Bundle();
    }

    private void getGrievancesTypesList() {
        // Without the category extra no fragment is added, leaving the screen empty.
        if (getIntent().hasExtra(Constants.CATEGORY_KEY)) {
            Category category = (Category) getIntent().getExtras().get(Constants.CATEGORY_KEY);
            mBundle.putSerializable(Constants.CATEGORY_KEY, category);
            replaceWithFragment();
        }
    }


    private void replaceWithFragment() {
        ListOfGrievancesFragment fragment = new ListOfGrievancesFragment();
        fragment.setArguments(mBundle);
        Util.add(fragment, this);
    }

    @Override
    public void onBackPressed() {
        // With exactly one back-stack entry the activity finishes instead of popping it; with
        // more, only the top entry is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }
}
