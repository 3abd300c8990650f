/*
 * Holds one village as Gson-mapped fields, where each @SerializedName names the JSON key Gson
 * reads into that field, so Gson can build a Village straight from a reply.
 * GrievanceDetailFragment instead creates one through the setters, filling only the translation
 * and the mandal and leaving the rest null.
 */
package com.calvovan.features.past_grievances.model;

import com.google.gson.annotations.SerializedName;
import com.calvovan.model.Translation;

public class Village {

    @SerializedName("created_at")
    private String mCreatedAt;
    /**
     * The ids are boxed Long values, so a key missing from the JSON leaves null instead of 0.
     */
    @SerializedName("id")
    private Long mId;
    /**
     * The nested mandal object and mandal_id come from separate keys, and nothing here checks them
     * against each other.
     */
    @SerializedName("mandal")
    private Mandal mMandal;
    @SerializedName("mandal_id")
    private Long mMandalId;
    @SerializedName("name")
    private String mName;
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

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public Mandal getMandal() {
        return mMandal;
    }

    public void setMandal(Mandal mandal) {
        mMandal = mandal;
    }

    public Long getMandalId() {
        return mMandalId;
    }

    public void setMandalId(Long mandalId) {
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
