package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of ApiService.postSearchQuery: the text the user searched for.
 */
public class QueryBodyRequest {

    @SerializedName("query")
    private String mQuery;

    public String getQuery() {
        return mQuery;
    }

    public void setQuery(String query) {
        mQuery = query;
    }

}
