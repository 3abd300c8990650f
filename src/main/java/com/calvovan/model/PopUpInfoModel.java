/*
 * Holds one pop-up definition parsed from JSON: a Heading and a Description, each with en and te
 * strings, and a Button with its Action, Cancel and Continue. It also has an image string, flags
 * for closing and hiding, expiry and snooze values, comments, an id and the raw resized value.
 * Every field is a boxed or object type, so any absent key reads back as null.
 */
package com.calvovan.model;

import com.google.gson.annotations.SerializedName;

public class PopUpInfoModel {

    @SerializedName("button")
    private Button mButton;
    /**
     * Boolean flags are null when their key is absent. Unboxing one in a condition then throws
     * NullPointerException, while Boolean.TRUE.equals(value) treats null as false.
     */
    @SerializedName("can_be_closed")
    private Boolean mCanBeClosed;
    @SerializedName("comments")
    private String mComments;
    @SerializedName("description")
    private Description mDescription;
    /**
     * The expiry time stays an unparsed string and the snooze time a bare Integer, and this class
     * sets no unit or format for either.
     */
    @SerializedName("expiry_time")
    private String mExpiryTime;
    @SerializedName("heading")
    private Heading mHeading;
    @SerializedName("id")
    private Integer mId;
    @SerializedName("image")
    private String mImage;
    @SerializedName("is_hidden")
    private Boolean mIsHidden;
    /**
     * This is the same raw Integer as the resized field of AttachmentsModel, and no meaning is
     * given to it here.
     */
    @SerializedName("resized")
    private Integer mResized;
    @SerializedName("snooze_time")
    private Integer mSnoozeTime;

    public Integer getResized() {
        return mResized;
    }

    public void setResized(Integer resize) {
        this.mResized = resize;
    }

    public Button getButton() {
        return mButton;
    }

    public void setButton(Button button) {
        mButton = button;
    }

    public Boolean getCanBeClosed() {
        return mCanBeClosed;
    }

    public void setCanBeClosed(Boolean canBeClosed) {
        mCanBeClosed = canBeClosed;
    }

    public String getComments() {
        return mComments;
    }

    public void setComments(String comments) {
        mComments = comments;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public String getExpiryTime() {
        return mExpiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        mExpiryTime = expiryTime;
    }

    public Heading getHeading() {
        return mHeading;
    }

    public void setHeading(Heading heading) {
        mHeading = heading;
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public Boolean getIsHidden() {
        return mIsHidden;
    }

    public void setIsHidden(Boolean isHidden) {
        mIsHidden = isHidden;
    }

    public Integer getSnoozeTime() {
        return mSnoozeTime;
    }

    public void setSnoozeTime(Integer snoozeTime) {
        mSnoozeTime = snoozeTime;
    }

}
