package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The officer behind an escalation. Serializable because it is reached from the EscalationAction
 * list passed in an Intent.
 */
public class Officer implements Serializable {

    @SerializedName("avatar")
    private String mAvatar;
    @SerializedName("designation")
    private String mDesignation;
    @SerializedName("name")
    private String mName;

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getDesignation() {
        return mDesignation;
    }

    public void setDesignation(String designation) {
        mDesignation = designation;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

}
