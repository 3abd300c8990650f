/*
 * A smaller village record read by Gson, without the nested mandal, pivot or village code, and
 * Serializable so that instances can go through Java object serialization.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VillageModel implements Serializable {

    @SerializedName("created_at")
    private String mCreatedAt;
    /**
     * Unlike Village, the ids are primitive int, so a key missing from the JSON leaves 0 and a
     * caller cannot tell that apart from a real id of 0.
     */
    @SerializedName("id")
    private int mId;
    @SerializedName("mandal_id")
    private int mMandalId;
    @SerializedName("name")
    private String mName;
    /**
     * Java serialization writes this field too, so writing an instance whose translation is
     * non-null throws NotSerializableException unless Translation itself is serializable.
     */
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

    public int getMandalId() {
        return mMandalId;
    }

    public void setMandalId(int mandalId) {
        mMandalId = mandalId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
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

}
