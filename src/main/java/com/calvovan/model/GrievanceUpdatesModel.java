/*
 * Holds one update record parsed from JSON: heading and body text, raw timestamps, a Long id, an
 * updateable id and type pair, and a reference id and type kept as untyped Objects. It has the
 * same keys and field types as Update, so JSON for one parses into the other. The two classes are
 * still unrelated types, and neither converts to the other.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GrievanceUpdatesModel implements Serializable {

    @SerializedName("body")
    private String mBody;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("heading")
    private String mHeading;
    /**
     * These are Long ids, so Gson fills them from any JSON integer within long range.
     */
    @SerializedName("id")
    private Long mId;
    /**
     * The annotation key is referance_id, while the next field uses reference_type. Each must
     * match its JSON key letter for letter or the field stays null. Being Object, both take
     * whatever JSON shape arrives, so check the type before casting.
     */
    @SerializedName("referance_id")
    private Object mReferanceId;
    @SerializedName("reference_type")
    private Object mReferenceType;
    @SerializedName("updateable_id")
    private Long mUpdateableId;
    @SerializedName("updateable_type")
    private String mUpdateableType;
    @SerializedName("updated_at")
    private String mUpdatedAt;

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public String getHeading() {
        return mHeading;
    }

    public void setHeading(String heading) {
        mHeading = heading;
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public Object getReferanceId() {
        return mReferanceId;
    }

    public void setReferanceId(Object referanceId) {
        mReferanceId = referanceId;
    }

    public Object getReferenceType() {
        return mReferenceType;
    }

    public void setReferenceType(Object referenceType) {
        mReferenceType = referenceType;
    }

    public Long getUpdateableId() {
        return mUpdateableId;
    }

    public void setUpdateableId(Long updateableId) {
        mUpdateableId = updateableId;
    }

    public String getUpdateableType() {
        return mUpdateableType;
    }

    public void setUpdateableType(String updateableType) {
        mUpdateableType = updateableType;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

}
