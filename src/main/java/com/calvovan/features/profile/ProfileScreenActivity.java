/*
 * Lets the user edit a profile name and start a village change. onCreate reads the stored name,
 * mobile number, user id and village from SharedPreferenceHelper and Util, lets an intent extra
 * replace the name, then binds the views and fills them. Only the name is sent: saveUserProfile
 * checks it and issues a PUT through ApiHelper with this activity as RestClientCallBack, and
 * onSuccess, onError or onFailure each close the progress dialog it opened. A reply with a success
 * key stores the new name locally and finishes the activity. Tapping the village opens
 * LocationSelectorActivity, and onResume then either finishes, when the static location-changed
 * flag is set, or reloads the village name.
 */
package com.calvovan.features.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.RestClientCallBack;
import com.calvovan.api.request.UserDetails;
import com.calvovan.base.BaseActivity;
import com.calvovan.features.location_selector.LocationSelectorActivity;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ProfileScreenActivity extends BaseActivity implements RestClientCallBack {
    private EditText mEdUserName, mEdUserMobileNumber;
    private Toolbar toolbar;
    private SharedPreferenceHelper mSharedPreferenceHelper;
    /**
     * These start as empty strings so each holds a non-null value before getRequiredInfo runs;
     * mUserName later holds the raw, untrimmed field text.
     */
    private String mUserName = "", mUserMobileNumber = "", mUserID = "", mVillageName = "";
    private TextView mTvSaveUserProfile, mTvUserVillageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mSharedPreferenceHelper = SharedPreferenceHelper.getInstance(this);
        // Stored values are read before the intent, so a USER_NAME extra wins over the saved name;
        // findViews must run before setRequiredInfoForUI, onClickListener and addTextWatcher
        // because all three touch the views.
        getRequiredInfo();
        getIntentData();
        findViews();
        setRequiredInfoForUI();
        onClickListener();
        addTextWatcher();
    }

    private void getIntentData() {
        // Without the extra, the name read from preferences stays.
        if (getIntent().hasExtra(Constants.USER_NAME)){
            mUserName =getIntent().getStringExtra(Constants.USER_NAME);
        }
    }

    private void addTextWatcher() {
        // Each of the three callbacks clears the error, so an error set by saveUserProfile
        // disappears as soon as the user edits the name.
        mEdUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                mEdUserName.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                mEdUserName.setError(null);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mEdUserName.setError(null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static in Constants and only read here; when true the profile closes instead
        // of showing a village that has changed.
        if (Constants.IS_LOCATION_CHANGED)
            finish();
        else
            mTvUserVillageName.setText(Util.getVillageName(this));
    }

    private void getRequiredInfo() {
        mUserName = mSharedPreferenceHelper.getUserName();
        mUserMobileNumber = mSharedPreferenceHelper.getUserMobile();
        mUserID = mSharedPreferenceHelper.getUserId();
        mVillageName = Util.getVillageName(this);
    }

    private void onClickListener() {
        mTvSaveUserProfile.setOnClickListener(view -> saveUserProfile());
        mTvUserVillageName.setOnClickListener(view->  navigateToLocationSelection());
    }

    private void navigateToLocationSelection() {
        // The LOCATION_UPDATE extra is true; the chosen village is read back through
        // Util.getVillageName in onResume.
        startActivity(new Intent(this, LocationSelectorActivity.class).putExtra(Constants.LOCATION_UPDATE,true));
    }

    /**
     * The reserved names are matched after trimming and ignoring case, so "  calvovan USER " is
     * rejected; names of one trimmed character are treated as missing.
     */
    private void saveUserProfile() {
        if (validateInput()) {
            // The raw field text is kept and sent, so surrounding spaces go into the request; only
            // the checks below trim.
            mUserName = mEdUserName.getText().toString();
            UserDetails userDetailsObject = new UserDetails();
            // validateInput lets an empty field through, so empty, whitespace-only and
            // one-character names reach the error below.
            if (!mUserName.isEmpty() && mUserName.trim().length() > 1) {
                if (mUserName.toLowerCase().trim().equalsIgnoreCase("Calvovan User") || mUserName.toLowerCase().trim().equalsIgnoreCase("CalvovanUser")) {
                    mEdUserName.requestFocus();
                    mEdUserName.setError("Not a valid name!");
                } else {
                    userDetailsObject.setName(mUserName);
                    // The village id comes from preferences, not from the village text shown on
                    // screen.
                    userDetailsObject.setVillageID(mSharedPreferenceHelper.getVillageId());
                    showProgressDialog(true);
                    ApiService apiService = ApiHelper.getClient().create(ApiService.class);
                    // The request code routes the reply in onSuccess; the progress dialog shown
                    // above is closed by whichever callback runs.
                    ApiHelper.execute(apiService.putUserDetails(userDetailsObject, mUserID, Util.getTrackingInfo(this)), this, Constants.CODES.PUT_USER_PROFILE);
                }
            } else {
                mEdUserName.requestFocus();
                mEdUserName.setError(getString(R.string.text_error_name_mandatory));
            }
        } else {
            // Reached when the field still equals the saved name, for example a saved "Sam" with
            // the field still reading "Sam".
            showToast(getString(R.string.text_error_nothing_to_change));
        }
    }

    /**
     * Rejects only the saved name unchanged; an empty field or a field of spaces passes here and is
     * caught by the length check in saveUserProfile.
     */
    private boolean validateInput() {
        String userName = mEdUserName.getText().toString();
        return userName.isEmpty() || !userName.equals(mSharedPreferenceHelper.getUserName());
    }

    private boolean isEmailValid(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void setRequiredInfoForUI() {
        mEdUserMobileNumber.setText(mUserMobileNumber);
        mEdUserName.setText(mUserName);
        // Puts the cursor after the last character so typing appends to the name.
        mEdUserName.setSelection(mEdUserName.length());
        mTvUserVillageName.setText(mVillageName);
    }

    private void findViews() {
        mEdUserName = (EditText) findViewById(R.id.id_ed_user_name);
        mTvUserVillageName = (TextView) findViewById(R.id.id_ed_village_name);
        mEdUserMobileNumber = (EditText) findViewById(R.id.id_ed_mobile_number);
        mTvSaveUserProfile = (TextView) findViewById(R.id.id_tv_save_profile);
        if (this != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    @Override
    protected int getContentView() {
        return R.layout.activity_profile_screen;
    }

    @Override
    protected void configureToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onSuccess(int responseCode, Response<Object> reponse, int requestCode) {
        showProgressDialog(false);
        // Replies for other request codes are ignored; JSON that fails to parse is logged to
        // Crashlytics and the screen stays open.
        if (requestCode == Constants.CODES.PUT_USER_PROFILE)
            try {
                parseJson(Util.toJsonString(reponse));
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Exception(e));
            }
    }

    @Override
    public void onError(int responseCode, Response<Object> error, int requestCode) {
        showProgressDialog(false);
        // Only logs the error body; no message is shown, so the user sees the dialog close and the
        // screen unchanged.
        Crashlytics.logException(new Exception(error.errorBody().toString()));
    }

    @Override
    public void onFailure(Throwable throwable, int requestCode) {
        showSnackBar(throwable.getMessage());
        showProgressDialog(false);
        Crashlytics.logException(throwable);


    }

    private void parseJson(String jsonString) throws JSONException {
        // Only the presence of a success key matters, not its value; the name saved locally is
        // read again from the field, not from the reply.
        if (new JSONObject(jsonString).has("success")) {
            mSharedPreferenceHelper.saveUserName(mEdUserName.getText().toString());
            showToast(getString(R.string.text_successfully_update));
            Util.hideKeyboard(getCurrentFocus(), this);
            finish();
        }
    }
}
