/*
 * Holds two strings from JSON keys en and te, and an absent key leaves null. It is Serializable,
 * so it can sit inside other serialized objects.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Translation implements Serializable {

    @SerializedName("en")
    private String mEn;
    @SerializedName("te")
    private String mTe;

    public String getEn() {
        return mEn;
    }

    public void setEn(String en) {
        mEn = en;
    }

    public String getTe() {
        return mTe;
    }

    public void setTe(String te) {
        mTe = te;
    }

}
