package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

/**
 * A mandal as nested in a village: its name and its two-language translation.
 */
public class Mandal {

    @SerializedName("name")
    private String mName;
    @SerializedName("translation")
    private Translation mTranslation;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Translation getTranslation() {
        return mTranslation;
    }

    public void setTranslation(Translation translation) {
        mTranslation = translation;
    }

}
