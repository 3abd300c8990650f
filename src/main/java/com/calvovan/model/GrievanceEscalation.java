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

    public Officer getOfficer() {
        return mOfficer;
    }

    public void setOfficer(Officer officer) {
        mOfficer = officer;
    }

}
