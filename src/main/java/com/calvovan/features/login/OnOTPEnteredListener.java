package com.calvovan.features.login;

/**
 * Callback for the result of the user's OTP entry
 *
 */
public interface OnOTPEnteredListener {

    /**
     * Callback when user successfully entered correct OTP
     */
    void onEnteredSuccess();


}
