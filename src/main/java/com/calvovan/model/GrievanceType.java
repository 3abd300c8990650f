package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One grievance type of a category; Serializable because Category and FeedDataModel hold it.
 */
public class GrievanceType implements Serializable {

    @SerializedName("id")
    private int mId;
    @SerializedName("translation")
    private Translation mTranslation;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Translation getTranslation() {
        return mTranslation;
    }

    public void setTranslation(Translation translation) {
        mTranslation = translation;
    }

}
