package com.calvovan.api.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of ApiService.putUserDetails. Both fields are Strings, so a field that is not set (for
 * example the village when only the name changes) is left out of the JSON.
 */
public class UserDetails {

    @SerializedName("name")
    private String mName;
    @SerializedName("village_id")
    private String mVillageID;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getVillageID() {
        return mVillageID;
    }

    public void setVillageID(String villageID) {
        mVillageID = villageID;
    }

}
