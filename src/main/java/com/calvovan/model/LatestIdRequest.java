/*
 * Carries one int under JSON key latestid, and a value that was never set is written as 0.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

public class LatestIdRequest {

    @SerializedName("latestid")
    private int mLatestid;

    public int getLatestid() {
        return mLatestid;
    }

    public void setLatestid(int latestid) {
        mLatestid = latestid;
    }

}
