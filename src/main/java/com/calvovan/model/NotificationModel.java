/*
 * Holds one notification parsed from JSON: body and channel strings, raw timestamps, a read flag,
 * its own id, and the id and type of the notifiable record. Unlike several other models here, it
 * is not Serializable.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

public class NotificationModel {

    @SerializedName("body")
    private String mBody;
    @SerializedName("channel")
    private String mChannel;
    @SerializedName("created_at")
    private String mCreatedAt;
    /**
     * These are primitive ints, so a missing key leaves 0 rather than null.
     */
    @SerializedName("id")
    private int mId;
    /**
     * This is a Boolean, not a boolean, so it is null when is_read is absent. Writing if
     * (getIsRead()) then throws NullPointerException, while Boolean.TRUE.equals(getIsRead())
     * treats null as false.
     */
    @SerializedName("is_read")
    private Boolean mIsRead;
    @SerializedName("notifiable_id")
    private int mNotifiableId;
    /**
     * Kept as a raw string, and this class attaches no meaning to it.
     */
    @SerializedName("notifiable_type")
    private String mNotifiableType;
    @SerializedName("updated_at")
    private String mUpdatedAt;

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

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

    public Boolean getIsRead() {
        return mIsRead;
    }

    public void setIsRead(Boolean isRead) {
        mIsRead = isRead;
    }

    public int getNotifiableId() {
        return mNotifiableId;
    }

    public void setNotifiableId(int notifiableId) {
        mNotifiableId = notifiableId;
    }

    public String getNotifiableType() {
        return mNotifiableType;
    }

    public void setNotifiableType(String notifiableType) {
        mNotifiableType = notifiableType;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

}
