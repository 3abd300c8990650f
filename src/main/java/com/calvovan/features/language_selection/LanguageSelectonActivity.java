/*
 * Lets the user pick an app language, saves the choice through SharedPreferenceHelper and opens
 * LoginActivity for a result. onCreate first looks for an earlier saved selection and opens login
 * at once if one exists. It then binds the three language views and makes this activity their
 * click listener. A click on English or Telugu saves that language code before opening login.
 */
package com.calvovan.features.language_selection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.base.BaseActivity;
import com.calvovan.features.login.LoginActivity;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

public class LanguageSelectonActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTv_English, mTv_Telugu, mTv_Hindi;
    private int REQUEST_CODE = 77;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One try covers all setup, so an exception in checkLanguagePreference also skips view
        // binding and listeners; the exception is logged to Crashlytics as a non-fatal error.
        try {
            checkLanguagePreference();
            findViews();
            clickListeners();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_language_selecton;
    }


    /**
     * Checks whether a language has been selected.
     * If none has been selected yet, navigates to the login screen.
     *
     * @throws Exception
     */
    private void checkLanguagePreference() throws Exception {
        // A non-empty saved selection opens login immediately, and onCreate still goes on to bind
        // views and listeners afterwards.
        if (Util.isNotEmpty(SharedPreferenceHelper.getInstance(this).getSelectedLangSelection())) {
            //Navigate to login screen with telugu as the language.
            navigateToLoginScreen(Constants.TELUGU);
        }
    }

    private void findViews() throws Exception {
        mTv_English = findViewById(R.id.id_tv_english);
        mTv_Telugu = findViewById(R.id.id_tv_telugu);
        mTv_Telugu.setText(getString(R.string.telugu));
        mTv_Hindi = findViewById(R.id.id_tv_hindi);
    }

    private void clickListeners() throws Exception {
        mTv_English.setOnClickListener(this);
        mTv_Telugu.setOnClickListener(this);
        mTv_Hindi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the English and Telugu ids have a branch, so a click on any other registered view,
        // including Hindi, saves nothing and opens nothing.
        if (v.getId() == R.id.id_tv_english) {
            SharedPreferenceHelper.getInstance(this).saveLanguageSelection(Constants.ENGLISH_LANGUAGE_CODE);
            navigateToLoginScreen(Constants.ENGLISH);
        } else if (v.getId() == R.id.id_tv_telugu) {
            SharedPreferenceHelper.getInstance(this).saveLanguageSelection(Constants.TELUGU_LANGUAGE_CODE);
            navigateToLoginScreen(Constants.TELUGU);
        }
    }

    private void navigateToLoginScreen(String localCode) {
        startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned result code, not the request code, is compared with 77, so a plain back
        // from login (RESULT_CANCELED) leaves this screen open.
        if (resultCode == REQUEST_CODE)
            finish();
    }


}
