package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

/**
 * One of the user's past grievances as listed on the home and "all past grievances" screens.
 * Unlike PastGrievancesDataModel its id is an int and its comment a String.
 */
public class PastGrievanceDataModel {

    @SerializedName("category")
    private Category mCategory;
    @SerializedName("comment")
    private String mComment;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("id")
    private int mId;
    @SerializedName("status")
    private String mStatus;

    public Category getCategory() {
        return mCategory;
    }

    public void setCategory(Category category) {
        mCategory = category;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

}
