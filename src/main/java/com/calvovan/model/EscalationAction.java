package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One action an officer took on a grievance. Serializable because a list of them is passed in an
 * Intent; the comment stays null when the action has none.
 */
public class EscalationAction implements Serializable {

    @SerializedName("comment")
    private String mComment;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("grievance_escalation")
    private GrievanceEscalation mGrievanceEscalation;
    @SerializedName("status")
    private String mStatus;

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public GrievanceEscalation getGrievanceEscalation() {
        return mGrievanceEscalation;
    }

    public void setGrievanceEscalation(GrievanceEscalation grievanceEscalation) {
        mGrievanceEscalation = grievanceEscalation;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

}
