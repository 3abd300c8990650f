package com.calvovan.api.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the OTP calls (send, resend, find-or-create): the mobile number and, once the user has
 * typed it, the OTP. Unset fields are left out of the JSON.
 */
public class PostOTPRequest {

    @SerializedName("mobile")
    private String mMobile;
    @SerializedName("otp")
    private String mOtp;

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public String getOtp() {
        return mOtp;
    }

    public void setOtp(String otp) {
        mOtp = otp;
    }

}
