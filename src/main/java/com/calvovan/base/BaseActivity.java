/*
 * Gives every screen a common setup. On creation it applies the saved language, inflates the
 * layout from getContentView, sets up a toolbar if the layout has one, and builds a loading
 * dialog. Subclasses call findProgressBar after the layout is set; until then, showing or hiding
 * the inline bar does nothing. The UI helpers catch exceptions and report them to Crashlytics
 * instead of crashing. Fonts come from wrapping the base context with Calligraphy.
 */
package com.calvovan.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Local abstract class to configure required things
 */

public abstract class BaseActivity extends AppCompatActivity {

    Toolbar toolbar;
    ProgressDialog progressDialog;
    ProgressBar progressBar;

     @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Runs before setContentView, so any locale change it makes is in place when the
            // layout is inflated.
            Util.setLocaleSettings(this,SharedPreferenceHelper.getInstance(this).getSelectedLangSelection());
            setContentView(getContentView());
            configureToolbar();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMax(100);
            progressDialog.setMessage("Loading....");
        }catch (Exception e){
            Timber.e(e);
            Crashlytics.logException(e);
        }

     }

    public void findProgressBar(){
        try {
            // Looks up view_progress_bar in the current layout, so it must be called after
            // setContentView; a layout without that view leaves progressBar null.
            progressBar = findViewById(R.id.view_progress_bar);
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    public void showProgressBar(){
        try {
            // The null check makes this a no-op when findProgressBar was never called or found
            // nothing.
            if(progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    public void hideProgressBar(){
        try {
            if(progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    protected void configureToolbar(){
        toolbar = findViewById(R.id.toolbar);
        // Layouts without a toolbar view skip action bar setup entirely.
        if (toolbar != null){
            setSupportActionBar(toolbar);
            // Shows the up arrow, whose clicks reach onOptionsItemSelected as android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void showProgressDialog(boolean isShow){
        // The dialog is missing only when the setup in onCreate failed.
        if(progressDialog == null) return;
        if(isShow)progressDialog.show();
        else progressDialog.dismiss();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause keeps the dialog from outliving the visible screen.
        if(progressDialog != null) progressDialog.dismiss();
    }

    /**
     * This method return the layout id
     * @return layout
     */
    protected abstract int getContentView();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply custom fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Shows a short toast with the given message
     */
    public void showToast(@NonNull String message){
        try {
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    public void showSnackBar(@NonNull String message){
        try {
            // Anchors the snackbar to the content root, so it works whatever layout the subclass
            // uses.
            View view = getWindow().getDecorView().findViewById(android.R.id.content);
            Snackbar.make(view,message,Snackbar.LENGTH_SHORT).show();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here: with two or more back stack entries it pops one
        // fragment; with zero or one entry it closes the activity. For example, a count of 2 pops
        // back to 1, and pressing home after that finishes the activity. Other items go on to
        // their own handlers.
        if(item.getItemId() != android.R.id.home) return super.onOptionsItemSelected(item);
        int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
        if(fragmentCount > 0 && fragmentCount != 1) {
            getSupportFragmentManager().popBackStack();
        }

        else if(item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returning true marks the home selection as handled.
        return true;
    }
}
