package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user who reported a feed item; the name stays null when the JSON has none, and the feed
 * then shows a default name. Serializable because FeedDataModel holds it.
 */
public class User implements Serializable {

    @SerializedName("name")
    private String mName;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

}
