/*
 * Holds one village record as Gson reads it from JSON, with each field bound by @SerializedName to
 * a snake_case key while the Java names keep an m prefix. Related data arrives as nested Mandal,
 * Pivot and Translation objects, and the accessors only read and write the fields.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

public class Village {

    /**
     * Both timestamps stay as the raw JSON strings; nothing here parses them into dates.
     */
    @SerializedName("created_at")
    private String mCreatedAt;
    /**
     * Ids and codes are boxed Long, so a key absent from the JSON leaves the field null rather
     * than 0, and callers that unbox them must check for null first.
     */
    @SerializedName("id")
    private Long mId;
    /**
     * The nested object and its bare id are filled from separate keys, and nothing here keeps them
     * consistent.
     */
    @SerializedName("mandal")
    private Mandal mMandal;
    @SerializedName("mandal_id")
    private Long mMandalId;
    @SerializedName("name")
    private String mName;
    @SerializedName("pivot")
    private Pivot mPivot;
    @SerializedName("translation")
    private Translation mTranslation;
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @SerializedName("village_code")
    private Long mVillageCode;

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

    public Pivot getPivot() {
        return mPivot;
    }

    public void setPivot(Pivot pivot) {
        mPivot = pivot;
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

    public Long getVillageCode() {
        return mVillageCode;
    }

    public void setVillageCode(Long villageCode) {
        mVillageCode = villageCode;
    }

}
