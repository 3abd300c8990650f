/*
 * Gives content fragments shared helpers. onCreate applies the saved language and builds a loading
 * dialog, while an inline progress bar is looked up from the fragment's own view. Call
 * findProgressBar with the inflated root view before show or hide can have any effect. The helpers
 * log exceptions to Crashlytics instead of letting them crash the screen, and the loading dialog
 * is closed when the fragment pauses.
 */
package com.calvovan.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

/**
 * base fragment
 */

public class BaseFragment extends Fragment {
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Uses the host activity as the context, which is attached by the time onCreate runs.
            Util.setLocaleSettings(getActivity(),SharedPreferenceHelper.getInstance(getActivity()).getSelectedLangSelection());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMax(100);
            progressDialog.setMessage("Loading....");
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    public void findProgressBar(View mView){
        try {
            // Searches only inside the given view, so pass the fragment's root rather than the
            // activity layout.
            progressBar = mView.findViewById(R.id.view_progress_bar);
        }
        catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public void showProgressBar(){
        try {
            // A no-op until findProgressBar has located the bar.
            if(progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }
        catch (Exception e){
            e.printStackTrace();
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

    public void showToast(@NonNull String message){
        try {
            // Skips the toast once the fragment is detached from its activity.
            if(getActivity() != null)
                Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    public void showSnackBar(@NonNull String message){
        try {
            if (getView() != null)
                Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    protected void showProgressDialog(boolean isShow,String message){
        if(isShow){
            // The message passed in replaces the default text set in onCreate, for this show and
            // any later one.
            progressDialog.setMessage(message);
            progressDialog.show();
        }
        else
            progressDialog.dismiss();
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unlike BaseActivity, the dismiss here is wrapped in a try, so a failure while
            // pausing is only logged.
            progressDialog.dismiss();
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }

    }
}
