/*
 * Gson fills each field from the JSON key in its annotation: a missing key leaves a String or
 * object null and an int 0.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a conversation thread with its sender; a messageable_type containing "User"
 * marks the user's own message.
 */
public class MessageData {

    @SerializedName("content")
    private String mContent;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("id")
    private int mId;
    /**
     * Null when the JSON has no sender object, so callers must check it before reading the name.
     */
    @SerializedName("messageable")
    private Messageable mMessageable;
    /**
     * Compared by substring, not equality, so any type name containing "User" counts as the user's
     * own.
     */
    @SerializedName("messageable_type")
    private String mMessageableType;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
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

    public Messageable getMessageable() {
        return mMessageable;
    }

    public void setMessageable(Messageable messageable) {
        mMessageable = messageable;
    }

    public String getMessageableType() {
        return mMessageableType;
    }

    public void setMessageableType(String messageableType) {
        mMessageableType = messageableType;
    }

}
