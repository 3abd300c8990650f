/*
 * Wraps one private preferences file behind a lazily created singleton, with a save and get pair
 * per stored value. The values are user details, the selected language, location IDs and
 * translated names, the Firebase token, a message thread ID, cache and pop-up timestamps, and a
 * set of grievance type IDs. Each save opens a fresh editor, writes its key or keys and calls
 * commit, so the data is on disk before the call returns. All keys come from Constants, and logout
 * wipes the whole file rather than selected keys.
 */
package com.calvovan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;

import java.util.Set;

/**
 * Process-wide singleton over one private preferences file named "calvovan". Every getter returns
 * an empty string, 0 or null when nothing is stored.
 */
public class SharedPreferenceHelper {
    /**
     * Name of the preferences file on disk. Changing it would leave previously saved values unread
     * in the old file.
     */
    private static final String APP_NAME = "calvovan";
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static SharedPreferenceHelper mSharedPrefHelper = null;
    private SharedPreferences mSharedPreferences;
    /**
     * Reassigned on every save, so no pending edit carries over from one call to the next.
     */
    private SharedPreferences.Editor editor;

    /**
     * Only the SharedPreferences object is kept, not the Context, so the caller's Context is not
     * referenced after this returns.
     */
    private SharedPreferenceHelper(Context mContext) {
        mSharedPreferences = mContext.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call's context opens the file; later calls ignore their argument and return the
     * same object.
     */
    public static SharedPreferenceHelper getInstance(Context context) {
        if (mSharedPrefHelper == null) {
            mSharedPrefHelper = new SharedPreferenceHelper(context);
            return mSharedPrefHelper;
        } else return mSharedPrefHelper;
    }

    public void saveFirebaseID(String fireBaseDeviceToken) {
        editor = mSharedPreferences.edit();
        editor.putString(Constants.FIRE_BASE_ID, fireBaseDeviceToken);
        // commit writes synchronously on the calling thread, and its success flag is ignored. The
        // other save methods follow the same pattern.
        editor.commit();
    }

    public String getFirebaseID() {
        return mSharedPreferences.getString(Constants.FIRE_BASE_ID, "");
    }

    public void saveUserLocation(String userLocation) {
        editor = mSharedPreferences.edit();
        editor.putString(Constants.USER_LOCATION, userLocation);
        editor.commit();
    }

    public String getUserLocation() {
        return mSharedPreferences.getString(Constants.USER_LOCATION, "");
    }

    public void saveUserId(String userId) {
        editor = mSharedPreferences.edit();
        editor.putString(Constants.USER_ID, userId);
        editor.commit();
    }

    public String getUserId() {
        return mSharedPreferences.getString(Constants.USER_ID, "");
    }

    public void saveUserMobile(String userMobile) {
        editor = mSharedPreferences.edit();
        editor.putString(Constants.USER_MOBILE, userMobile);
        editor.commit();
    }

    public String getUserMobile() {
        return mSharedPreferences.getString(Constants.USER_MOBILE, "");
    }

    public void saveUserEmail(String userEmail) {
        editor = mSharedPreferences.edit();
        editor.putString(Constants.USER_EMAIL, userEmail);
        editor.commit();
    }

    public String getUserEmail() {
        return mSharedPreferences.getString(Constants.USER_EMAIL, "");
    }

    /**
     * The annotation silences, for this method only, the lint warning that suggests apply over
     * commit.
     */
    @SuppressLint("ApplySharedPref")
    public void saveLanguageSelection(String selectedLang) {
        editor = mSharedPreferences.edit();
        editor.putString(Constants.LANGUAGUE_SELECTED, selectedLang);
        editor.commit();
    }

    public String getSelectedLangSelection() {
        return mSharedPreferences.getString(Constants.LANGUAGUE_SELECTED, "");
    }

    public void saveUserName(String userName) {
        editor = mSharedPreferences.edit();
        editor.putString(Constants.USER_NAME, userName);
        editor.commit();
    }

    public String getUserName() {
        return mSharedPreferences.getString(Constants.USER_NAME, "");
    }

    public void saveLandingInfo(String landingInfo) {
        editor = mSharedPreferences.edit();
        editor.putString(Constants.LANDING_INFO, landingInfo);
        editor.commit();
    }

    public String getSavedLandingInfo() {
        return mSharedPreferences.getString(Constants.LANDING_INFO, "");
    }

    /**
     * Stores the whole set under one key. The preferences API expects a set not to be modified
     * after it is stored or read.
     */
    public void saveMandatoryGrievanceIds(Set<String> setOfIds) {
        editor = mSharedPreferences.edit();
        editor.putStringSet(Constants.MANDATORY_GRIEVANCE_TYPE_IDS, setOfIds);
        editor.commit();
    }

    /**
     * Raw Set type, so callers cast elements to String themselves. The returned set should be
     * treated as read-only.
     */
    public Set getSavedMandatoryGrievanceIds() {
        return mSharedPreferences.getStringSet(Constants.MANDATORY_GRIEVANCE_TYPE_IDS, null);
    }

    public void saveMandalsAndVillages(String strVillageAndMandals) {
        editor = mSharedPreferences.edit();
        editor.putString(Constants.MANDALS_VILLAGES, strVillageAndMandals);
        editor.commit();
    }

    public String getSavedManadalsAndVillages() {
        return mSharedPreferences.getString(Constants.MANDALS_VILLAGES, "");
    }

    public void saveVillageId(String villageID) {
        editor = mSharedPreferences.edit();
        editor.putString(Constants.VILLAGE_ID, villageID);
        editor.commit();
    }

    public String getVillageId() {
        return mSharedPreferences.getString(Constants.VILLAGE_ID, "");
    }

    public void saveVillageNameTranslation(String villageNameTranslation) {
        editor = mSharedPreferences.edit();
        editor.putString(Constants.VILLAGE_NAME, villageNameTranslation);
        editor.commit();
    }

    public String getVillageNameTranslation() {
        return mSharedPreferences.getString(Constants.VILLAGE_NAME, "");
    }

    public void saveMandalId(String mandalId) {
    }

    public void saveDistrictId(String districtID) {
        editor = mSharedPreferences.edit();
        editor.putString(Constants.DISTRICT_ID, districtID);
        editor.commit();
    }

    public String getDistrictId() {
        return mSharedPreferences.getString(Constants.DISTRICT_ID, "");
    }

    public void saveMandalNameTranslation(String mandalNameTranslation) {
        editor = mSharedPreferences.edit();
        editor.putString(Constants.MANDAL_NAME, mandalNameTranslation);
        editor.commit();
    }

    public String getMandalNameTranslation() {
        return mSharedPreferences.getString(Constants.MANDAL_NAME, "");
    }

    public void saveDistrictNameTranslation(String districtNameTranslation) {
        editor = mSharedPreferences.edit();
        editor.putString(Constants.DISTRICT_NAME, districtNameTranslation);
        editor.commit();
    }

    public String getDistrictNameTranslation() {
        return mSharedPreferences.getString(Constants.DISTRICT_NAME, "");
    }

    /**
     * Stored as an int, so a saved 0 and no saved value read back the same.
     */
    public void saveMessageThreadId(int threadId) {
        editor = mSharedPreferences.edit();
        editor.putInt(Constants.MESSAGE_THREAD_ID, threadId);
        editor.commit();
    }

    public int getMessageThreadId() {
        return mSharedPreferences.getInt(Constants.MESSAGE_THREAD_ID, 0);
    }

    /**
     * Clears every key in one commit. Any exception is reported to Crashlytics and not rethrown,
     * so callers cannot tell whether the wipe happened.
     */
    public void logout() {
        try {
            editor = mSharedPreferences.edit();
            editor.clear();
            editor.commit();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * The caller supplies the time in milliseconds; this class never reads the clock itself.
     */
    public void saveInitialCacheTime(long currentTimeInMillis) {
        editor = mSharedPreferences.edit();
        editor.putLong(Constants.INIT_CACHE_TIME, currentTimeInMillis);
        editor.commit();
    }

    public long getInitialCacheTime() {
        return mSharedPreferences.getLong(Constants.INIT_CACHE_TIME, 0);
    }

    /**
     * Both timestamps go into one commit, so they are written together and a reader never sees one
     * updated without the other.
     */
    public void savePopUpSnoozeTime(long snoozeTimeInMillis, long popUpShownTime) {
        editor = mSharedPreferences.edit();
        editor.putLong(Constants.POP_UP_SNOOZE_TIME, snoozeTimeInMillis);
        editor.putLong(Constants.POP_VISIBLED_TIME, popUpShownTime);
        editor.commit();
    }

    /**
     * Returns the shown time saved alongside the snooze time by savePopUpSnoozeTime.
     */
    public long getPopUpShownTime() {
        return mSharedPreferences.getLong(Constants.POP_VISIBLED_TIME, 0);
    }

    public long getPopUpSnoozeTime() {
        return mSharedPreferences.getLong(Constants.POP_UP_SNOOZE_TIME, 0);
    }
}
