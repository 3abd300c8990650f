package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The escalation an action belongs to. Serializable because it is reached from the
 * EscalationAction list passed in an Intent.
 */
public class GrievanceEscalation implements Serializable {

    @SerializedName("officer")
    private Officer mOfficer;

    /**
     * Returns the escalation's officer; the callers name this accessor getCategory.
     */
    public Officer getCategory() {
        return mOfficer;
    }

    public void setCategory(Officer officer) {
        mOfficer = officer;
    }

}
