package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A grievance category (department). Serializable because it travels in Intents and Bundles,
 * together with its grievance types; callers cast the list to ArrayList, so it must be set as one
 * (Gson also creates an ArrayList).
 */
public class Category implements Serializable {

    @SerializedName("grievance_types")
    private List<GrievanceType> mGrievanceTypes;
    @SerializedName("id")
    private int mId;
    @SerializedName("image")
    private String mImage;
    @SerializedName("translation")
    private Translation mTranslation;

    public List<GrievanceType> getGrievanceTypes() {
        return mGrievanceTypes;
    }

    public void setGrievanceTypes(List<GrievanceType> grievanceTypes) {
        mGrievanceTypes = grievanceTypes;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public Translation getTranslation() {
        return mTranslation;
    }

    public void setTranslation(Translation translation) {
        mTranslation = translation;
    }

}
