/*
 * Holds the JSON body for ApiService.postGrievanceWithoutAttachments, with each field written
 * under its annotated key.
 */
package com.calvovan.api.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This POJO class is used to handle post grievances without attachments
 */

public class PostGrievanceNoAttachments {

    @SerializedName("comment")
    private String mComment;
    /**
     * Every field is a reference type, so any field left unset is dropped from the JSON by Gson's
     * default null handling instead of being sent as zero.
     */
    @SerializedName("category_id")
    private Integer mCategoryId;
    /**
     * Unlike PostGrievanceIssue, this body sends a list of grievance type ids and carries the
     * village id as a string.
     */
    @SerializedName("grievance_types")
    private List<Integer> mGrievanceTypes;
    @SerializedName("village_id")
    private String mVillageId;

    public String getComment() {
        return mComment;
    }

    public void setComment(String mComment) {
        this.mComment = mComment;
    }

    public Integer getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(Integer categoryId) {
        mCategoryId = categoryId;
    }

    public List<Integer> getGrievanceTypes() {
        return mGrievanceTypes;
    }

    public void setGrievanceTypes(List<Integer> grievanceTypes) {
        mGrievanceTypes = grievanceTypes;
    }

    public String getVillageId() {
        return mVillageId;
    }

    public void setVillageId(String villageId) {
        mVillageId = villageId;
    }

}
