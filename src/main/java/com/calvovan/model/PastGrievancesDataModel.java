/*
 * Holds one past grievance parsed from JSON. It carries Long ids for the grievance, its user,
 * village and category, a status string, raw timestamps, a nested Category, a list of
 * GrievanceType and an untyped comment. Compared with FeedDataModel it has no attachments,
 * updates, user or escalation, and it is not Serializable.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PastGrievancesDataModel {

    /**
     * The field has the same name as its type, Category, and Java tells them apart by context. So
     * Category = category in the setter assigns the field.
     */
    @SerializedName("category")
    private Category Category;
    /**
     * The field is Object, so Gson fills it with whatever JSON shape arrives, and callers must
     * check its type before casting.
     */
    @SerializedName("comment")
    private Object Comment;
    @SerializedName("created_at")
    private String CreatedAt;
    @SerializedName("grievance_types")
    private List<GrievanceType> GrievanceTypes;
    @SerializedName("id")
    private Long Id;
    @SerializedName("status")
    private String Status;
    @SerializedName("updated_at")
    private String UpdatedAt;
    @SerializedName("user_id")
    private Long UserId;
    @SerializedName("village_id")
    private Long VillageId;
    /**
     * This is the only field here with the m prefix, and key category_id maps to it whatever the
     * field is named.
     */
    @SerializedName("category_id")
    private Long mCategoryId;

    public Object getComment() {
        return Comment;
    }

    public void setComment(Object comment) {
        Comment = comment;
    }

    public String getCreatedAt() {
        return CreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        CreatedAt = createdAt;
    }

    public Category getCategory() {
        return Category;
    }

    public void setCategory(Category category) {
        Category = category;
    }

    public Long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(Long categoryId) {
        mCategoryId = categoryId;
    }

    public List<GrievanceType> getGrievanceTypes() {
        return GrievanceTypes;
    }

    public void setGrievanceTypes(List<GrievanceType> grievanceTypes) {
        GrievanceTypes = grievanceTypes;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getUpdatedAt() {
        return UpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        UpdatedAt = updatedAt;
    }

    public Long getUserId() {
        return UserId;
    }

    public void setUserId(Long userId) {
        UserId = userId;
    }

    public Long getVillageId() {
        return VillageId;
    }

    public void setVillageId(Long villageId) {
        VillageId = villageId;
    }

}
