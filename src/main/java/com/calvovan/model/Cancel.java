/*
 * Holds two strings parsed from JSON keys en and te. Gson sets them directly, and either one stays
 * null if its key is missing.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

public class Cancel {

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
