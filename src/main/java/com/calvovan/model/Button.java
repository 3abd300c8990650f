/*
 * Groups what JSON gives for a button: an Action under key action, a color string, and Cancel and
 * Continue objects that each hold an en and a te string. An absent key leaves its field null.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

public class Button {

    @SerializedName("action")
    private Action mAction;
    @SerializedName("cancel")
    private Cancel mCancel;
    @SerializedName("color")
    private String mColor;
    /**
     * continue is a Java keyword, so the field is named mContinue and only the annotation ties it
     * to the JSON key.
     */
    @SerializedName("continue")
    private Continue mContinue;

    public Action getAction() {
        return mAction;
    }

    public void setAction(Action action) {
        mAction = action;
    }

    public Cancel getCancel() {
        return mCancel;
    }

    public void setCancel(Cancel cancel) {
        mCancel = cancel;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }

    public Continue getContinue() {
        return mContinue;
    }

    public void setContinue(Continue continueLabel) {
        mContinue = continueLabel;
    }

}
