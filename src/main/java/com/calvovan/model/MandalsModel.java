package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A mandal of a district in the location selector: a Mandal (name, translation) plus its id and
 * villages. Callers cast the villages to ArrayList, so the list must be set as one (Gson also
 * creates an ArrayList).
 */
public class MandalsModel extends Mandal {

    @SerializedName("id")
    private int mId;
    @SerializedName("villages")
    private List<VillageModel> mVillages;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public List<VillageModel> getVillages() {
        return mVillages;
    }

    public void setVillages(List<VillageModel> villages) {
        mVillages = villages;
    }

}
