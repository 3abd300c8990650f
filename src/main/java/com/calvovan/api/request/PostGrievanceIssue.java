/*
 * Holds the JSON body for ApiService.postGrievanceIssue. Gson maps each m-prefixed field to the
 * snake_case key in its annotation. The class is Serializable, so it can also be passed where Java
 * serialization is used.
 */
package com.calvovan.api.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * This POJO class is used to post grievances with attachments
 */

public class PostGrievanceIssue implements Serializable {
    /**
     * Attachments are typed, while files are a raw Object list, so Gson writes each file entry
     * according to its runtime type.
     */
    @SerializedName("attachments")
    private List<Attachment> mAttachments;
    @SerializedName("comment")
    private String mComment;
    @SerializedName("files")
    private List<Object> mFiles;
    /**
     * The type and village ids are primitive ints, so a value that was never set is sent as 0
     * rather than left out.
     */
    @SerializedName("grievance_type_id")
    private int mGrievanceTypeId;
    @SerializedName("village_id")
    private int mVillageId;

    public List<Attachment> getAttachments() {
        return mAttachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        mAttachments = attachments;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public List<Object> getFiles() {
        return mFiles;
    }

    public void setFiles(List<Object> files) {
        mFiles = files;
    }

    public int getGrievanceTypeId() {
        return mGrievanceTypeId;
    }

    public void setGrievanceTypeId(int grievanceTypeId) {
        mGrievanceTypeId = grievanceTypeId;
    }

    public int getVillageId() {
        return mVillageId;
    }

    public void setVillageId(int villageId) {
        mVillageId = villageId;
    }

}
