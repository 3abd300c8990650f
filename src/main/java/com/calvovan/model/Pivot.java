/*
 * Holds a user id and a village id as Longs parsed from keys user_id and village_id. Either one is
 * null when its key is absent.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

public class Pivot {

    @SerializedName("user_id")
    private Long mUserId;
    @SerializedName("village_id")
    private Long mVillageId;

    public Long getUserId() {
        return mUserId;
    }

    public void setUserId(Long userId) {
        mUserId = userId;
    }

    public Long getVillageId() {
        return mVillageId;
    }

    public void setVillageId(Long villageId) {
        mVillageId = villageId;
    }

}
