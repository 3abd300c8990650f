/*
 * Holds one grievance feed entry parsed from JSON. It carries ids for the entry, its user, village
 * and category, a status string and raw timestamps. It also holds nested objects for the category,
 * user, current escalation, latest update, attachments, grievance types and the full list of
 * updates. Gson fills each field from the key in its annotation, and absent keys leave null. For
 * Java serialization to succeed, every non-null nested value must also be serializable;
 * AttachmentsModel, CurrentEscalation and Update implement Serializable.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FeedDataModel implements Serializable {

    @SerializedName("attachments")
    private List<AttachmentsModel> mAttachments;
    @SerializedName("category")
    private Category mCategory;
    @SerializedName("category_id")
    private Integer mCategoryId;
    /**
     * The field is declared as Object, so Gson fills it with whatever JSON shape arrives, such as
     * a string, number, list or map. Callers must check its type before casting.
     */
    @SerializedName("comment")
    private Object mComment;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("current_escalation")
    private CurrentEscalation mCurrentEscalation;
    @SerializedName("grievance_types")
    private List<GrievanceType> mGrievanceTypes;
    @SerializedName("id")
    private Integer mId;
    /**
     * Both latest_update and updates parse into Update. This class keeps them apart and never
     * checks one against the other.
     */
    @SerializedName("latest_update")
    private Update mLatestUpdate;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @SerializedName("updates")
    private List<Update> mUpdates;
    @SerializedName("user")
    private User mUser;
    @SerializedName("user_id")
    private Integer mUserId;
    @SerializedName("village_id")
    private Integer mVillageId;

    /**
     * Returns the stored list itself, so changes made through it show up in this object. It is
     * null if the JSON had no attachments key.
     */
    public List<AttachmentsModel> getAttachments() {
        return mAttachments;
    }

    public void setAttachments(List<AttachmentsModel> attachments) {
        this.mAttachments = attachments;
    }

    public Update getLatestUpdate() {
        return mLatestUpdate;
    }

    public void setLatestUpdate(Update latestUpdate) {
        this.mLatestUpdate = latestUpdate;
    }

    public Object getComment() {
        return mComment;
    }

    public void setComment(Object comment) {
        mComment = comment;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public CurrentEscalation getCurrentEscalation() {
        return mCurrentEscalation;
    }

    public void setCurrentEscalation(CurrentEscalation currentEscalation) {
        mCurrentEscalation = currentEscalation;
    }

    public Category getCategory() {
        return mCategory;
    }

    public void setCategory(Category category) {
        mCategory = category;
    }

    public Integer geCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(Integer categoryId) {
        mCategoryId = categoryId;
    }

    public List<GrievanceType> getGrievanceTypes() {
        return mGrievanceTypes;
    }

    public void setGrievanceTypes(List<GrievanceType> grievanceTypes) {
        mGrievanceTypes = grievanceTypes;
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    /**
     * Like the attachments getter, this returns the live list, or null when updates was absent.
     */
    public List<Update> getUpdates() {
        return mUpdates;
    }

    public void setUpdates(List<Update> updates) {
        mUpdates = updates;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public Integer getUserId() {
        return mUserId;
    }

    public void setUserId(Integer userId) {
        mUserId = userId;
    }

    public Integer getVillageId() {
        return mVillageId;
    }

    public void setVillageId(Integer villageId) {
        mVillageId = villageId;
    }

}
