package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

/**
 * The sender of a message: a citizen has a village, an officer a designation. The village stays
 * null when the JSON has none.
 */
public class Messageable {

    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("designation")
    private String mDesignation;
    @SerializedName("name")
    private String mName;
    @SerializedName("village")
    private Village mVillage;

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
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

    public Village getVillage() {
        return mVillage;
    }

    public void setVillage(Village village) {
        mVillage = village;
    }

}
