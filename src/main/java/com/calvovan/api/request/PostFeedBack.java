/*
 * Carries one feedback value as the body of ApiService.posFeedBack. Gson writes it under the key
 * feedback and, by default, leaves it out when it is null.
 */
package com.calvovan.api.request;

import com.google.gson.annotations.SerializedName;

/**
 * This POJO class is used to send feedback to API and handle accordingly
 */

public class PostFeedBack {
    @SerializedName("feedback")
    private Integer mFeedback;

    public Integer getFeedback() {
        return mFeedback;
    }

    public void setFeedback(Integer feedback) {
        mFeedback = feedback;
    }

}
