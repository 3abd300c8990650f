/*
 * Gson fills the list from the response's "data" array; a missing key leaves it null, so callers
 * check before iterating.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the user's past grievances.
 */
public class PastGrievancesModel {

    @SerializedName("data")
    private List<PastGrievanceDataModel> mData;

    public List<PastGrievanceDataModel> getData() {
        return mData;
    }

    public void setData(List<PastGrievanceDataModel> data) {
        mData = data;
    }

}
