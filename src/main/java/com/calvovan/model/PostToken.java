package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of ApiService.postDeviceToken: the device's push token.
 */
public class PostToken {

    @SerializedName("token")
    private String mToken;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

}
