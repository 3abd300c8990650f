/*
 * Static helpers shared across the app's screens: fragment swaps into one container, card sizing,
 * language-dependent text, time formatting, content-URI path lookup and device details for crash
 * reports. Several helpers read the selected language from SharedPreferenceHelper and pick the
 * English value when it matches ENGLISH_LANGUAGE_CODE, the Telugu value otherwise.
 * constructDiemensions writes the card-size fields in Constants that setCardDimensions later
 * reads, so it has to run before cards are laid out for the density-based values to apply. Parse
 * and lookup failures are mostly caught, logged to Crashlytics and turned into an empty or
 * fallback value instead of being thrown.
 */
package com.calvovan.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.calvovan.Nivendhana;
import com.calvovan.R;
import com.calvovan.model.Translation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import timber.log.Timber;

import static com.calvovan.utils.Constants.CARD_LEFT_RIGHT_MARGIN;
import static com.calvovan.utils.Constants.CARD_TOP_BOTTOM_MARGIN;
import static com.calvovan.utils.Constants.CARD_WIDTH;
import static com.calvovan.utils.Constants.ENGLISH_LANGUAGE_CODE;
import static com.calvovan.utils.Constants.HEADER_BOTTOM_MARGIN;
import static com.calvovan.utils.Constants.TELUGU_LANGUAGE_CODE;

public class Util {

    /**
     * A null string counts as empty, so callers can pass unchecked values and get false for both
     * null and "".
     */
    public static boolean isNotEmpty(String mString) {
        if (mString != null) {
            return !mString.isEmpty();
        }
        return false;
    }

    public static void setLocaleSettings(Context context, String preferedLanguage) {

        // Below API 17 nothing changes and the app keeps the system locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // The code is lowercased first, so "TE" and "te" select the same locale.
            conf.setLocale(new Locale(preferedLanguage.toLowerCase())); // API 17+ only.

            res.updateConfiguration(conf, dm);
        }
    }

    /**
     * The context must be a FragmentActivity or the cast throws ClassCastException. Whatever
     * fragments sit in the container are removed, and the transaction goes on the back stack so a
     * back press restores them.
     */
    public static void replace(Fragment fragment, Context context) {
        FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.id_layout_fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Unlike replace, the new fragment is layered over the ones already in the container; the back
     * stack entry lets a back press remove it again.
     */
    public static void add(Fragment fragment, Context context) {
        FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.id_layout_fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public static void setCardDimensions(View layout,
                                         int mWidth,
                                         int mHeight,
                                         int mMargin,
                                         boolean isGrid,
                                         boolean isLastItem) {

        // Margins are set as left, top, right, bottom in pixels.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(mWidth, mHeight);
        // Grid cells get the given margin on the left and top and a fixed 50 on the bottom, with
        // no right margin.
        if (isGrid) {
            params.setMargins(mMargin, mMargin, 0, 50);
        } else {
            // In a list each card gets only a left margin on the side, so the last card also takes
            // a right margin to keep it off the edge. With the 480 dpi values from
            // constructDiemensions, that is 30 on the left and 30 on the right for the last card.
            if (!isLastItem) {
                params.setMargins(CARD_LEFT_RIGHT_MARGIN, mMargin, 0, mMargin);
            } else {
                params.setMargins(CARD_LEFT_RIGHT_MARGIN, mMargin, CARD_LEFT_RIGHT_MARGIN, mMargin);
            }
        }
        layout.setLayoutParams(params);
    }

    public static String toJsonString(Response<Object> response) {
        // Gson serializes whatever object Retrofit parsed as the body; a null body becomes the
        // text "null".
        return new Gson().toJson(response.body());
    }

    /**
     * This method will return the selected text in language
     *
     * @param context        - Context
     * @param mTranslationKv - KV that needs to translate
     * @return - selected language
     */
    public static String getLocaleText(Context context, Translation mTranslationKv) {
        String languaguePref = SharedPreferenceHelper.getInstance(context).getSelectedLangSelection();
        // Any stored code other than English, including unknown ones, falls through to the Telugu
        // text.
        if (languaguePref.equalsIgnoreCase(ENGLISH_LANGUAGE_CODE)) {
            return mTranslationKv.getEn();
        } else {
            return mTranslationKv.getTe();
        }

    }

    public static String geFormattedTime(String mTimeStamp) {
        // The input must match this pattern exactly; the second pattern renders the weekday, short
        // month, day and year in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format = new SimpleDateFormat("EE, MMM dd, yyyy");
        Date date = null;
        String mDate = null;
        try {
            date = dateFormat.parse(mTimeStamp);
            mDate = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            Crashlytics.logException(new Exception(e));
            // A timestamp of another form is shown as it came.
            return mTimeStamp;
        }

        long now = Calendar.getInstance().getTimeInMillis();

        // FORMAT_ABBREV_TIME is passed as the format flags and 0L as the minimum resolution, so
        // spans under a minute still report in smaller units.
        CharSequence ago =
                DateUtils.getRelativeTimeSpanString(date.getTime(), now, 0L, DateUtils.FORMAT_ABBREV_TIME);
        // The result puts the relative span first and the full date in brackets after it.
        return ago + " (" + mDate + ")";
    }

    public static void hideKeyboard(@NonNull View view, @NonNull Context context) {
        // The system service may be unavailable, so both the view and the manager are null-checked
        // before hiding the keyboard.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static String getTwelveHoursTime(String time) {

        // Any failure, such as text without a colon or a non-numeric hour, is caught below and
        // leaves this empty string as the result.
        String mTime = "";
        try {
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("H:mm");
            Date _24HourDt = _24HourSDF.parse(time);

            Timber.d("dateObj: " + _24HourDt);

            // The AM/PM suffix comes from the raw hour text rather than the parsed date. For
            // example "13:05" gives hours 13, and h:mm prints "1:05", so the result is "1:05 PM".
            // "0:15" gives "12:15 AM" because h runs 1 to 12.
            int hours = Integer.parseInt(time.split(":")[0]);

            if (hours >= 12)
                mTime = new SimpleDateFormat("h:mm").format(_24HourDt) + " PM";
            else
                mTime = new SimpleDateFormat("h:mm").format(_24HourDt) + " AM";

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mTime;

    }

    /**
     * Method to measure the DPI's of device and adjust all the constants as per that.
     *
     * @param mContext - application context
     */
    public static void constructDiemensions(Context mContext) {
        // Branches are tested from the highest density down, so the first threshold met wins. For
        // example 480 dpi misses 550 but meets 350, giving card width 500, side margin 30, top and
        // bottom margin 7 and header margin 60.
        float dpi = mContext.getResources().getDisplayMetrics().densityDpi;
        if (dpi >= 550) {
            Timber.d("XXH");
            // These writes change static fields in Constants that every later reader, such as
            // setCardDimensions, sees.
            CARD_WIDTH = 600;
            CARD_LEFT_RIGHT_MARGIN = 60;
            CARD_TOP_BOTTOM_MARGIN = 10;
            HEADER_BOTTOM_MARGIN = 70;
        } else if (dpi >= 350) {
            Timber.d("XH");
            CARD_WIDTH = 500;
            CARD_LEFT_RIGHT_MARGIN = 30;
            CARD_TOP_BOTTOM_MARGIN = 7;
            HEADER_BOTTOM_MARGIN = 60;
        } else if (dpi >= 320) {
            Timber.d("XH");
            CARD_WIDTH = 320;
            CARD_LEFT_RIGHT_MARGIN = 30;
            CARD_TOP_BOTTOM_MARGIN = 7;
            HEADER_BOTTOM_MARGIN = 60;
        } else if (dpi >= 240) {
            Timber.d("H");
            CARD_WIDTH = 300;
            CARD_LEFT_RIGHT_MARGIN = 20;
            CARD_TOP_BOTTOM_MARGIN = 4;
            HEADER_BOTTOM_MARGIN = 50;
        } else if (dpi >= 160) {
            Timber.d("MEDIUM");
            CARD_WIDTH = 200;
            CARD_LEFT_RIGHT_MARGIN = 10;
            CARD_TOP_BOTTOM_MARGIN = 3;
            HEADER_BOTTOM_MARGIN = 20;
        } else {
            Timber.d("LOW");
            CARD_WIDTH = 350;
            CARD_LEFT_RIGHT_MARGIN = 10;
            CARD_TOP_BOTTOM_MARGIN = 2;
            HEADER_BOTTOM_MARGIN = 30;
        }
    }

    /**
     * Method used to get the Real path of the image URI
     *
     * @param context    - Context
     * @param contentUri - image URI
     * @return - absolute path of the image
     */
    public static String getAbsolutePathImageUri(@NonNull Context context, @NonNull Uri contentUri) {
        // The cursor is closed in the finally block whether the lookup returns or throws.
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Only the file-path column is requested, and the path is read from the first row.
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Method used to get the Real path of the Video URI
     *
     * @param context    - Context
     * @param contentUri - video URI
     * @return - absolute path of the video
     */
    public static String getAbsolutePathVideoUri(@NonNull Context context, @NonNull Uri contentUri) {
        Cursor cursor = null;
        try {
            // The image and video DATA constants name the same underlying column, so this
            // projection matches the column looked up below.
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Method to convert the actual DPI to the pixels.
     *
     * @param dp - actual DPI in the xml
     * @return - scaled dp based on the pixel density
     */
    public static float convertDpToPixel(float dp, Context context) {
        float px = 0;
        try {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // Pixels scale with density relative to 160 dpi. At 480 dpi, 10 dp gives 10 × 3 = 30
            // px; if the lookup throws, the method returns 0.
            px = dp * (metrics.densityDpi / 160f);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return px;
    }

    /**
     * Method used to get the dominant color of the image
     *
     * @param bitmap - Bitmap of the image
     * @return - dominant color
     */
    public static int getDominantColor(Bitmap bitmap) {
        // Scaling to one pixel with filtering blends the image into a single colour, which is read
        // as the dominant one.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        final int color = newBitmap.getPixel(0, 0);
        // The one-pixel copy is only needed for the read, so it is recycled before returning.
        newBitmap.recycle();
        return color;
    }

    public static String getVillageName(Context mContext) {
        String mVillageName = "";
        try {
            // The stored translation is a JSON object keyed by language code. Invalid JSON or a
            // missing key is logged and leaves the result empty.
            final JSONObject jsonObject = new JSONObject(
                    SharedPreferenceHelper.getInstance(mContext).getVillageNameTranslation());
            final String languaguePref = SharedPreferenceHelper.getInstance(mContext)
                    .getSelectedLangSelection();
            if (languaguePref.equalsIgnoreCase(ENGLISH_LANGUAGE_CODE)) {
                mVillageName = jsonObject.getString(ENGLISH_LANGUAGE_CODE);
            } else {
                mVillageName = jsonObject.getString(TELUGU_LANGUAGE_CODE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Exception(e));
        }

        return mVillageName;
    }

    public static String getMandalName(Context mContext) {
        String mMandalName = "";
        try {
            // Same lookup as getVillageName, but on the stored mandal-name translation.
            final JSONObject jsonObject = new JSONObject(
                    SharedPreferenceHelper.getInstance(mContext).getMandalNameTranslation());
            final String languaguePref = SharedPreferenceHelper.getInstance(mContext)
                    .getSelectedLangSelection();
            if (languaguePref.equalsIgnoreCase(ENGLISH_LANGUAGE_CODE)) {
                mMandalName = jsonObject.getString(ENGLISH_LANGUAGE_CODE);
            } else {
                mMandalName = jsonObject.getString(TELUGU_LANGUAGE_CODE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Exception(e));
        }

        return mMandalName;
    }

    public static void handleFailures(Throwable mThrowable) {

    }

    public static String handleError(Response<Object> error) {
        String errorLog = "";
        // Codes 400 to 451 inclusive give the reachability message and 500 the outage message;
        // every other code, 503 included, gives an empty string.
        if (error.code() >= 400 && error.code() <= 451) {
            errorLog = "We have trouble reaching our servers,";
        } else if (error.code() == 500) {
            errorLog = "Our servers are down now";
        }
        return errorLog;
    }

    /**
     * Only the first separator type found is used: spaces are checked before hyphens, so "pending
     * verification" gives "Pending Verification" and "re-opened" gives "Re-Opened". Each word must
     * be non-empty, because its first character is taken with substring(0, 1).
     */
    public static String getCapitalizedStatus(String mStatus) {

        String capitalizedStatus;

        if (mStatus.contains(" ")) {
            String mTempStatus[] = mStatus.split(" ");
            StringBuilder mStBuilder = new StringBuilder();
            for (int i = 0; i < mTempStatus.length; i++) {
                if (i == 0) {
                    mStBuilder.append(mTempStatus[i].substring(0, 1).toUpperCase() + mTempStatus[i].substring(1));
                } else {
                    mStBuilder.append(" " + mTempStatus[i].substring(0, 1).toUpperCase() + mTempStatus[i].substring(1));
                }
            }
            capitalizedStatus = mStBuilder.toString();
        } else if (mStatus.contains("-")) {
            String mTempStatus[] = mStatus.split("-");
            StringBuilder mStBuilder = new StringBuilder();
            for (int i = 0; i < mTempStatus.length; i++) {
                if (i == 0) {
                    mStBuilder.append(mTempStatus[i].substring(0, 1).toUpperCase() + mTempStatus[i].substring(1));
                } else {
                    mStBuilder.append("-" + mTempStatus[i].substring(0, 1).toUpperCase() + mTempStatus[i].substring(1));
                }
            }
            capitalizedStatus = mStBuilder.toString();
        } else {
            capitalizedStatus = mStatus.substring(0, 1).toUpperCase() + mStatus.substring(1);
        }
        return capitalizedStatus;
    }

    /**
     * Method to set the drawable with kind of color based on the status
     *
     * @param status  - status
     * @param mHolder - TextView
     */
    public static void setStatusBackgroundColor(TextView mHolder, String status, Context mContext) {
        // Matching ignores case, and a null or unknown status gets the light grey default.
        if ("open".equalsIgnoreCase(status)) {
            mHolder.setBackgroundColor(mContext.getResources().getColor(R.color.liteskyblue));
        } else if ("in progress".equalsIgnoreCase(status)) {
            mHolder.setBackgroundColor(mContext.getResources().getColor(R.color.darkSkyBlue));
        } else if ("resolved".equalsIgnoreCase(status)) {
            mHolder.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
        } else if ("cannot be resolved".equalsIgnoreCase(status)) {
            mHolder.setBackgroundColor(mContext.getResources().getColor(R.color.red));
        } else if ("rejected".equalsIgnoreCase(status)) {
            mHolder.setBackgroundColor(mContext.getResources().getColor(R.color.red));
        } else if ("escalated".equalsIgnoreCase(status)) {
            mHolder.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
        } else if ("pending verification".equalsIgnoreCase(status)) {
            mHolder.setBackgroundColor(mContext.getResources().getColor(R.color.thickGreen));
        } else if ("reassigned".equalsIgnoreCase(status)) {
            mHolder.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
        } else {
            mHolder.setBackgroundColor(mContext.getResources().getColor(R.color.lightGray));
        }
    }

    /**
     * This method returns the user device manufacturer
     *
     * @return - Manufacturer of Device
     */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * This method returns the device model
     *
     * @return - returns the model of Device
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * This method gets the application version of the App
     *
     * @param context - Context
     * @return - Version of the App
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            // The version comes from a string resource, not the package manager; a
            // NullPointerException leaves it empty.
            version = context.getResources().getString(R.string.app_ver);
        } catch (NullPointerException exception) {
            Crashlytics.logException(exception);
        }
        return version;
    }

    /**
     * This method returns the Operating System version of the device
     *
     * @return - OS version
     */
    public static String getOperatingSystemVersion() {
        return Build.VERSION.RELEASE;//OS version ex. 4.1/5.0/6.0/7.0
    }

    /**
     * This method returns the latitude of the device
     *
     * @return - latitude location
     */
    public static String getLatitude(Context context) {
        // The stored location is "latitude~longitude", so "12.5~77.1" gives "12.5" here. A value
        // of one character or less is treated as unset.
        String location = SharedPreferenceHelper.getInstance(context).getUserLocation();
        if (location.length() > 1) {
            return location.split("~")[0];
        } else {
            return "";
        }
    }

    /**
     * This method returns the longitude of the device
     *
     * @return - longitude location
     */
    public static String getLongitude(Context context) {
        String location = SharedPreferenceHelper.getInstance(context).getUserLocation();
        if (location.length() > 1) {
            // The longitude is the part after the "~" separator.
            return location.split("~")[1];
        } else {
            return "";
        }
    }

    /**
     * This method returns the Logo as per the current locale selection
     *
     * @return - Locale based logo
     */
    public static int getLocaleCalvovanLogo(Context context) {

        final String languaguePref = SharedPreferenceHelper.getInstance(context)
                .getSelectedLangSelection();

        // Any language other than English gets the Telugu logo.
        if (languaguePref.equalsIgnoreCase(ENGLISH_LANGUAGE_CODE)) {
            return R.drawable.ic_calvovan_eng;
        } else {
            return R.drawable.ic_calvovan_te;
        }
    }

    /**
     * This method returns the Hashmap which consists of all the information related to the crashlytics
     * parmeters
     *
     * @return - crashlytics info
     */
    public static Map<String, Object> getTrackingInfo(Context context) {
        final Map<String, Object> map = new HashMap<>();
        try {
            // Values are read through the application context, not the context passed in. If one
            // lookup throws, the entries already added stay in the returned map.
            final Context mContext = Nivendhana.getAppContext();
            map.put("latitude", getLatitude(mContext));
            map.put("longitude", getLongitude(mContext));
            map.put("deviceModel", getDeviceModel());
            map.put("deviceManufacturer", getDeviceManufacturer());
            map.put("appVer", getAppVersion(mContext));
            map.put("osVer", getOperatingSystemVersion());
            map.put("density", getDensityOfDevice(mContext));
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return map;
    }

    /**
     * This method returns the density of the device screen
     *
     * @return - device density
     */
    private static Integer getDensityOfDevice(Context context) {
        // The density is returned boxed, and 0 when the resources are unavailable.
        Integer density = 0;
        try {
            density = context.getResources().getDisplayMetrics().densityDpi;
        } catch (NullPointerException exception) {
        }
        return density;
    }

    public static void checkCacheExpiration(Context context, int timeInMins) throws Exception {
        final SharedPreferenceHelper sharedPrefHelper =
                SharedPreferenceHelper.getInstance(context);
        // Elapsed milliseconds since the stored cache time are divided down to whole hours with
        // integer division. For example 7,500,000 ms gives 7,500 s and then 2 hours.
        final long cacheTime =
                (System.currentTimeMillis()
                        - SharedPreferenceHelper.getInstance(context).getInitialCacheTime()) / 1000 / 3600;
        // The cached landing data and the mandal and village lists are cleared by saving empty
        // strings, and only when timeInMins is 0 and at least two whole hours have passed.
        if (timeInMins == 0 && cacheTime >= 2) {
            sharedPrefHelper.saveLandingInfo("");
            sharedPrefHelper.saveMandalsAndVillages("");
        }
    }
}
