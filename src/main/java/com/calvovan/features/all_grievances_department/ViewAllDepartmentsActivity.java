/*
 * Shows the grievance categories passed in the launching intent's bundle as a two-column staggered
 * grid under a toolbar with up navigation. onCreate looks up the views first and then reads the
 * categories, because the grid needs its RecyclerView before an adapter can be attached. The
 * screen closes itself when it comes back to the foreground after the static location flag has
 * been set, or when a child screen returns one of two close result codes. Setup failures are
 * logged to Crashlytics instead of crashing the app.
 */
package com.calvovan.features.all_grievances_department;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.base.BaseActivity;
import com.calvovan.features.host.GrievanceTypeListItemAdapter;
import com.calvovan.model.Category;
import com.calvovan.utils.Constants;

import java.util.ArrayList;

public class ViewAllDepartmentsActivity extends BaseActivity {

    private RecyclerView mViewAllCatogoriesRcv;
    /**
     * Holds the list read from the bundle's "categories" entry and is handed to the adapter as it
     * is.
     */
    private ArrayList<Category> categoryArrayList;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // findViews must run first because getAllGrievanceTypes uses the RecyclerView it looks
            // up.
            findViews();
            getAllGrievanceTypes();
        } catch (Exception exception) {
            Crashlytics.logException(exception);

        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_view_all_categories;
    }

    // To get list of all grievance types
    private void getAllGrievanceTypes() {
        try {
            // If the intent has no bundle under BUNDLE_KEY, a generic error toast is shown and the
            // grid stays empty.
            if (getIntent().hasExtra(Constants.BUNDLE_KEY)) {
                categoryArrayList = (ArrayList<Category>) getIntent().getBundleExtra(Constants.BUNDLE_KEY).getSerializable("categories");
                // Two spans laid out vertically give the two-column grid.
                StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                mViewAllCatogoriesRcv.setLayoutManager(manager);
                GrievanceTypeListItemAdapter adapter = new GrievanceTypeListItemAdapter(categoryArrayList, this, true);
                mViewAllCatogoriesRcv.setAdapter(adapter);
            } else {
                showToast(getResources().getString(R.string.text_generic_issue));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Exception(e));
        }
    }

    // Initialize UI components
    private void findViews() {
        mViewAllCatogoriesRcv = (RecyclerView) findViewById(R.id.id_rcv_all_categories);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The null check lets the screen work in a layout that has no toolbar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(R.string.text_categories);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The static flag is read on every resume, including the first one, and is not cleared
        // here, so this screen closes as long as the flag stays set.
        if (Constants.IS_LOCATION_CHANGED) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The test is on resultCode, not requestCode, so any child that finishes with either close
        // code also closes this screen and passes the close back down the stack.
        if (resultCode == Constants.CLOSE_CATEGORY_ACTIVITY_REQUEST_CODE || resultCode == Constants.CLOSE_ACTIVITY_REQUEST_CODE) {
            finish();
        }
    }
}
