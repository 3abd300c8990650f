/*
 * Request body with two strings under keys content and officer_id. With Gson's default settings, a
 * null field is left out of the written JSON.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

public class PostContent {

    @SerializedName("content")
    private String mContent;
    @SerializedName("officer_id")
    private String mOfficerId;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getOfficerId() {
        return mOfficerId;
    }

    public void setOfficerId(String officerId) {
        mOfficerId = officerId;
    }

}
