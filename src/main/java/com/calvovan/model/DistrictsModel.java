/*
 * Holds one district parsed from JSON with its id, name, state id, raw timestamps, a Translation
 * object and a nested list of MandalsModel. Unlike several models here, it is not Serializable and
 * uses primitive int ids.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DistrictsModel {

    @SerializedName("created_at")
    private String mCreatedAt;
    /**
     * This is a primitive int, so a missing or null key leaves 0, and that 0 cannot be told apart
     * from a real 0.
     */
    @SerializedName("id")
    private int mId;
    /**
     * The JSON key is mandals, while the accessors are getMandals and setMandals. The getter
     * returns the stored list itself, not a copy, and it is null when the key is absent.
     */
    @SerializedName("mandals")
    private List<MandalsModel> mMandalModels;
    @SerializedName("name")
    private String mName;
    @SerializedName("state_id")
    private int mStateId;
    @SerializedName("translation")
    private Translation mTranslation;
    @SerializedName("updated_at")
    private String mUpdatedAt;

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

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getStateId() {
        return mStateId;
    }

    public void setStateId(int stateId) {
        mStateId = stateId;
    }

    public Translation getTranslation() {
        return mTranslation;
    }

    public void setTranslation(Translation translation) {
        mTranslation = translation;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public List<MandalsModel> getMandals() {
        return mMandalModels;
    }

    public void setMandals(List<MandalsModel> mandalModels) {
        this.mMandalModels = mandalModels;
    }

}
