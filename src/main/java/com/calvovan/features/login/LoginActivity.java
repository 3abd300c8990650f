/*
 * Each click starts one OTP call through ApiHelper.execute, with this activity as the callback and
 * a request code that the three callbacks branch on. A successful send locks the number and
 * reveals the OTP entry. A successful verify stores the returned user in mUser and calls
 * onEnteredSuccess. onActivityResult ends the flow once the started screen reports back.
 */
package com.calvovan.features.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.RestClientCallBack;
import com.calvovan.api.request.PostOTPRequest;
import com.calvovan.base.BaseActivity;
import com.calvovan.features.location_selector.LocationSelectorActivity;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Signs the user in with the mobile number: an OTP is sent to it, and the OTP typed back is
 * verified by the server, which answers with the user. The user is then saved and the first-login
 * location screen opens; when it answers with REQUEST_CODE, this screen passes it on and closes.
 */
public class LoginActivity extends BaseActivity implements RestClientCallBack, OnOTPEnteredListener {

    /**
     * Serves both as the request code for the location screen and as the result code expected back
     * from it, which this screen then sets as its own result.
     */
    public static int REQUEST_CODE = 77;
    /**
     * Only the first send uses this local code; resend and verify use Constants.CODES values.
     */
    private static final int POST_SEND_OTP = 103;

    private EditText mEdMobileNumber, mEdOtp;
    private View mLayoutOtp;
    private Button mBtnSendOtp, mBtnVerifyOtp;
    private TextView mTvResendOtp;
    /**
     * The verified user, set in onSuccess just before onEnteredSuccess reads it; null until then.
     */
    private JSONObject mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure here is logged rather than crashing, but the screen is then left without click
        // listeners.
        try {
            findViews();
            clickListeners();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    private void findViews() {
        mEdMobileNumber = findViewById(R.id.id_ed_mobile_number);
        mBtnSendOtp = findViewById(R.id.id_btn_send_otp);
        mLayoutOtp = findViewById(R.id.id_layout_otp);
        mEdOtp = findViewById(R.id.id_ed_otp);
        mBtnVerifyOtp = findViewById(R.id.id_btn_verify_otp);
        mTvResendOtp = findViewById(R.id.id_tv_resend_otp);
    }

    private void clickListeners() {
        mBtnSendOtp.setOnClickListener(view -> sendOtp());
        mBtnVerifyOtp.setOnClickListener(view -> verifyOtp());
        mTvResendOtp.setOnClickListener(view -> resendOtp());
    }

    /**
     * Reads both fields as they are now, trimmed, so send and resend also carry whatever the OTP
     * field holds.
     */
    private PostOTPRequest getOtpRequest() {
        PostOTPRequest postOTPRequest = new PostOTPRequest();
        postOTPRequest.setMobile(mEdMobileNumber.getText().toString().trim());
        postOTPRequest.setOtp(mEdOtp.getText().toString().trim());
        return postOTPRequest;
    }

    private void sendOtp() {
        // An empty or spaces-only number stops here with an error on the field and no call.
        if (mEdMobileNumber.getText().toString().trim().isEmpty()) {
            mEdMobileNumber.requestFocus();
            mEdMobileNumber.setError(getString(R.string.text_error_mobile_number));
            return;
        }
        showProgressDialog(true);
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        ApiHelper.execute(apiService.postOTP(getOtpRequest(), Util.getTrackingInfo(this)), this, POST_SEND_OTP);
    }

    /**
     * Unlike send and verify, nothing is checked first, and onSuccess has no branch for this code,
     * so a success only closes the dialog.
     */
    private void resendOtp() {
        showProgressDialog(true);
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        ApiHelper.execute(apiService.postReSendOTP(getOtpRequest()), this, Constants.CODES.POST_RESEND_OTP);
    }

    private void verifyOtp() {
        if (mEdOtp.getText().toString().trim().isEmpty()) {
            mEdOtp.requestFocus();
            mEdOtp.setError(getString(R.string.text_error_otp));
            return;
        }
        showProgressDialog(true);
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        // A 2xx answer carries the user; any other status is shown as a wrong OTP in onError.
        ApiHelper.execute(apiService.postCreateUser(getOtpRequest()), this, Constants.CODES.POST_FIND_OR_CREATE);
    }

    @Override
    public void onSuccess(int responseCode, Response<Object> response, int requestCode) {
        // Every outcome first closes the dialog opened before the call.
        showProgressDialog(false);
        if (requestCode == POST_SEND_OTP) {
            // The number is locked because verify and resend read it again through getOtpRequest.
            mEdMobileNumber.setEnabled(false);
            mBtnSendOtp.setVisibility(View.GONE);
            mLayoutOtp.setVisibility(View.VISIBLE);
            mEdOtp.requestFocus();
        } else if (requestCode == Constants.CODES.POST_FIND_OR_CREATE) {
            try {
                // A body that is not a JSON object lands in the catch, and the user sees a
                // generic-issue toast.
                mUser = new JSONObject(Util.toJsonString(response));
                onEnteredSuccess();
            } catch (JSONException e) {
                Crashlytics.logException(e);
                showToast(getString(R.string.text_generic_issue));
            }
        }
    }

    @Override
    public void onError(int responseCode, Response<Object> error, int requestCode) {
        showProgressDialog(false);
        // Only a rejected verify marks the OTP field; a rejected send or resend shows a
        // network-error toast.
        if (requestCode == Constants.CODES.POST_FIND_OR_CREATE) {
            mEdOtp.requestFocus();
            mEdOtp.setError(getString(R.string.text_error_wrong_otp));
        } else {
            showToast(getString(R.string.text_network_error));
        }
    }

    @Override
    public void onFailure(Throwable throwable, int requestCode) {
        // Also reached for timeouts and cancelled calls, which show the same toast.
        showProgressDialog(false);
        showToast(getString(R.string.text_network_error));
        Crashlytics.logException(throwable);
    }

    /**
     * Saves the verified user and opens the location screen in its first-login mode.
     */
    @Override
    public void onEnteredSuccess() {
        SharedPreferenceHelper sharedPreferenceHelper = SharedPreferenceHelper.getInstance(this);
        try {
            // The id is read as an int and saved as text, so 42 is saved as "42". A missing id or
            // mobile throws before the location screen opens, while the name is optional.
            sharedPreferenceHelper.saveUserId(Integer.toString(mUser.getInt("id")));
            sharedPreferenceHelper.saveUserMobile(mUser.getString("mobile"));
            if (mUser.has("name"))
                sharedPreferenceHelper.saveUserName(mUser.getString("name"));
            startActivityForResult(new Intent(this, LocationSelectorActivity.class), REQUEST_CODE);
        } catch (JSONException e) {
            Crashlytics.logException(e);
            showToast(getString(R.string.text_generic_issue));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a REQUEST_CODE result closes sign-in and passes the same code on. Any other result,
        // such as back (RESULT_CANCELED, 0), leaves this screen open.
        if (resultCode == REQUEST_CODE) {
            setResult(REQUEST_CODE);
            finish();
        }
    }
}
