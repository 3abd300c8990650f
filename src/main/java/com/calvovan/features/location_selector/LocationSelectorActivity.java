/*
 * Hosts a LocationSelectorFragment in the location fragment container and chooses its two
 * constructor flags from the launching intent. With a LOCATION_UPDATE extra the fragment gets
 * (false, true), and otherwise it gets (true, false). The home button and the back key both close
 * the activity.
 */
package com.calvovan.features.location_selector;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.base.BaseActivity;
import com.calvovan.utils.Constants;

public class LocationSelectorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If building or committing the fragment throws, the error goes to Crashlytics and the
        // container stays empty.
        try {
            includeLocationSelectionFragment();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void includeLocationSelectionFragment() throws Exception {

        LocationSelectorFragment locationSelectorFragment;
        // Only the presence of the key is checked; its value is never read.
        if (getIntent().hasExtra(Constants.LOCATION_UPDATE)) {
            locationSelectorFragment = new LocationSelectorFragment(false, true);
        } else {
            locationSelectorFragment = new LocationSelectorFragment(true, false);

        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.id_layout_location_fragment_container, locationSelectorFragment);
        // Because the add is on the back stack, super.onBackPressed pops the fragment, and the
        // following finish still closes the activity in the same press.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_location_selector_activty;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isActionSuccess;
        switch (item.getItemId()) {
            // The action bar home item finishes the activity and returns true to mark the event
            // handled, while other items go to the superclass.
            case android.R.id.home:
                finish();
                isActionSuccess = true;
                break;
            default:
                isActionSuccess = super.onOptionsItemSelected(item);
                break;
        }
        return isActionSuccess;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
