/*
 * Holds one escalation record parsed from JSON: its id and level, the officer's id, name and
 * designation, an avatar string, and a resolution deadline kept as a raw string. It implements
 * Serializable, and every field is a String or an Integer, so Java serialization needs nothing
 * further.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrentEscalation implements Serializable {

    @SerializedName("avatar")
    private String mAvatar;
    /**
     * This field is mapped from JSON key id but is exposed as getID and setID, so callers looking
     * for getId must use these names.
     */
    @SerializedName("id")
    private Integer mID;
    /**
     * Integer fields stay null when their key is missing, so unboxing one to int without a null
     * check throws NullPointerException.
     */
    @SerializedName("level")
    private Integer mLevel;
    @SerializedName("officer_designation")
    private String mOfficerDesignation;
    @SerializedName("officer_id")
    private Integer mOfficerId;
    @SerializedName("officer_name")
    private String mOfficerName;
    @SerializedName("resolution_deadline")
    private String mResolutionDeadline;

    public Integer getID() {
        return mID;
    }

    public void setID(Integer ID) {
        this.mID = ID;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public Integer getLevel() {
        return mLevel;
    }

    public void setLevel(Integer level) {
        mLevel = level;
    }

    public String getOfficerDesignation() {
        return mOfficerDesignation;
    }

    public void setOfficerDesignation(String officerDesignation) {
        mOfficerDesignation = officerDesignation;
    }

    public Integer getOfficerId() {
        return mOfficerId;
    }

    public void setOfficerId(Integer officerId) {
        mOfficerId = officerId;
    }

    public String getOfficerName() {
        return mOfficerName;
    }

    public void setOfficerName(String officerName) {
        mOfficerName = officerName;
    }

    public String getResolutionDeadline() {
        return mResolutionDeadline;
    }

    public void setResolutionDeadline(String resolutionDeadline) {
        mResolutionDeadline = resolutionDeadline;
    }

}
