/*
 * Gives dialog fragments the same setup as the base activity. On creation it applies the saved
 * language through the host activity and builds a loading dialog whose message each call can
 * replace. Toasts are shown only while the fragment is attached to an activity, and the loading
 * dialog is dismissed whenever the fragment pauses.
 */
package com.calvovan.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

public class BaseDialogFragment extends DialogFragment {
    ProgressDialog progressDialog;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getActivity() is available here because a fragment is attached before its onCreate
            // runs.
            Util.setLocaleSettings(getActivity(),SharedPreferenceHelper.getInstance(getActivity()).getSelectedLangSelection());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMax(100);
            progressDialog.setMessage("Loading....");
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    public void showToast(@NonNull String message){
        try {
            // Skips the toast once the fragment has been detached, for example when a response
            // arrives after the user has left.
            if(getActivity() != null)
                Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
        }
        catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    public void showSnackBar(@NonNull String message){

    }

    protected void showProgressDialog(boolean isShow,String message){
        if(isShow){
            // The message passed in replaces the default text set in onCreate.
            progressDialog.setMessage(message);
            progressDialog.show();
        }
        else
            progressDialog.dismiss();
    }


    @Override
    public void onPause() {
        super.onPause();
        progressDialog.dismiss();
    }
}
