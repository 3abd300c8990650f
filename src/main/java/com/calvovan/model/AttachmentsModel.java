/*
 * Holds one attachment record parsed from JSON: file name and file type, creation and update times
 * as raw strings, and Integer ids for itself and its grievance. Gson maps each key named in an
 * annotation onto its field, and absent keys stay null.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every field is a String or an Integer, and both are serializable, so Java serialization of an
 * instance never fails on a field value.
 */
public class AttachmentsModel implements Serializable {

    /**
     * Timestamps stay unparsed strings, and any date handling falls to the caller.
     */
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("file_name")
    private String mFileName;
    @SerializedName("file_type")
    private String mFileType;
    @SerializedName("grievance_id")
    private Integer mGrievanceId;
    @SerializedName("id")
    private Integer mId;
    /**
     * Kept as a raw Integer; this class gives no meaning to its values.
     */
    @SerializedName("resized")
    private Integer mResized;
    @SerializedName("updated_at")
    private String mUpdatedAt;

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getFileType() {
        return mFileType;
    }

    public void setFileType(String fileType) {
        mFileType = fileType;
    }

    public Integer getGrievanceId() {
        return mGrievanceId;
    }

    public void setGrievanceId(Integer grievanceId) {
        mGrievanceId = grievanceId;
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    public Integer getResized() {
        return mResized;
    }

    public void setResized(Integer resized) {
        mResized = resized;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

}
