/*
 * Lets the user pick a district, mandal and village from three linked spinners, then either posts
 * a grievance for that village or saves the village, and a name if none is stored, to the user's
 * profile. onCreateView reads the stored user id and name and the grievance data passed in the
 * arguments, builds the views, and loads the location tree from the preference cache or the
 * network. The spinner listeners fill the id and translation fields. The button then calls
 * postIssue or updateUserVillage, depending on the two mode flags. Every network reply comes back
 * through onSuccess, onError or onFailure and is routed by its request code.
 */
package com.calvovan.features.location_selector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.RestClientCallBack;
import com.calvovan.api.request.PostGrievanceIssue;
import com.calvovan.api.request.UserDetails;
import com.calvovan.base.BaseFragment;
import com.calvovan.features.host.HostActivity;
import com.calvovan.features.issue_acknowledgement.AcknowledgementActivity;
import com.calvovan.features.login.LoginActivity;
import com.calvovan.model.DistrictsModel;
import com.calvovan.model.MandalsModel;
import com.calvovan.model.Translation;
import com.calvovan.model.VillageModel;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The lint check for fragments with a non-default constructor is suppressed because the two-flag
 * constructor is how the screen's mode is chosen.
 */
@SuppressLint("ValidFragment")
public class LocationSelectorFragment extends BaseFragment implements RestClientCallBack {

    private View mView;
    private Button mBtnUpdateLocation;
    private Spinner mDistrictsSpinner, mMandalsSpinner, mVillagesSpinner;
    private Translation mVillageNameTranslation, mMandalNameTranslation, mDistrictNameTranslation;
    /**
     * Location ids are held as decimal strings, and "" means that level has no real selection. An
     * empty mVillageID is what blocks posting and fails isFormFilled.
     */
    private String mMessageText, mDistrictID = "", mVillageID = "", mMandalID = "", mUserID = "", mUserName = "", mAudioPath = "", mPicturesPath = "";
    /**
     * Spinner positions of the last district and mandal choice. Position 0 is always the inserted
     * "select" placeholder, so 0 means nothing chosen.
     */
    private int mGrievanceTypeID, mandalSelectorIndex = 0, districtSelectorIndex = 0, mGrievanceID;
    /**
     * With both flags false the button posts a grievance. With either flag true it saves the
     * selected village, and onSuccess uses the flags again to decide where to go next.
     */
    private boolean isUserLoginFirstTime, isLocationUpdate;
    private SharedPreferenceHelper mSharedPreferenceHelper;
    /**
     * Attachment lists start empty and are replaced only when the arguments carry the matching
     * key, so an empty list means nothing to upload.
     */
    private ArrayList<Uri> mImagesPathList = new ArrayList<>();
    private ArrayList<ChosenVideo> mVideosPathList = new ArrayList<>();
    private EditText mEdUserName;
    private TextView mTvUserNameHint;

    /**
     * Leaves both mode flags false, which puts the screen in grievance-posting mode.
     */
    public LocationSelectorFragment() {
    }

    /**
     * Picks the mode: first login after sign-in, changing the saved location, or neither for
     * posting a grievance.
     */
    public LocationSelectorFragment(boolean _isUserLoginFirstTime, boolean _isLocationUpdate) {
        this.isUserLoginFirstTime = _isUserLoginFirstTime;
        this.isLocationUpdate = _isLocationUpdate;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The order matters. init loads the stored name that findViews reads to show or hide the name
     * field, and findViews must bind the field and spinners before addListeners and
     * getMandalsAndVillages use them. Any exception is logged and the view, possibly half set up,
     * is still returned.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mView = inflater.inflate(R.layout.fragment_location_selector, container, false);
            init();
            Util.checkCacheExpiration(getActivity(), 0);
            getGrievanceDetail();
            findViews();
            addListeners();
            getMandalsAndVillages();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return mView;
    }

    /**
     * Caches the stored user id and name. An empty name later makes the name field visible and
     * required.
     */
    private void init() {
        mSharedPreferenceHelper = SharedPreferenceHelper.getInstance(getActivity());
        mUserID = mSharedPreferenceHelper.getUserId();
        mUserName = mSharedPreferenceHelper.getUserName();

    }

    /**
     * Sends a user-details update carrying the selected village; its reply is handled in onSuccess
     * under UPDATE_LOCATION. Without a stored name, the name comes from the field with its first
     * letter upper-cased, e.g. "ravi" becomes "Ravi". When reached from the button the field is
     * visible and isFormFilled has rejected blank text, so that first branch is the one taken.
     */
    private void updateUserVillage() {
        ApiService api = ApiHelper.getClient().create(ApiService.class);

        if (mUserName.isEmpty()) {
            UserDetails objUserName = new UserDetails();
            String username = mEdUserName.getText().toString();
            if (!mEdUserName.getText().toString().isEmpty()) {
                username = username.substring(0, 1).toUpperCase() + username.substring(1);
                objUserName.setName(username);
            } else if (!mSharedPreferenceHelper.getUserName().isEmpty()) {
                objUserName.setName(mSharedPreferenceHelper.getUserName());
            } else if (!username.toLowerCase().equalsIgnoreCase("Calvovan User") && !username.toLowerCase().equalsIgnoreCase("CalvovanUser")) {
                objUserName.setName("Calvovan User");
            } else {
                mEdUserName.setError("Not a Valid name");
            }
            objUserName.setVillageID(mVillageID);
            showProgressDialog(true, "");
            Call<Object> callUserNameUpdate = api.putUserDetails(objUserName, mUserID, Util.getTrackingInfo(getActivity()));
            ApiHelper.execute(callUserNameUpdate, this, Constants.CODES.UPDATE_LOCATION);
        } else if (getActivity() != null) {
            UserDetails objUserName = new UserDetails();
            objUserName.setName(SharedPreferenceHelper.getInstance(getActivity()).getUserName());
            objUserName.setVillageID(mVillageID);
            showProgressDialog(true, "");
            Call<Object> callUserNameUpdate = api.putUserDetails(objUserName, mUserID, Util.getTrackingInfo(getActivity()));
            ApiHelper.execute(callUserNameUpdate, this, Constants.CODES.UPDATE_LOCATION);
        }

    }


    /**
     * Builds the grievance from the type and message taken from the arguments plus the chosen
     * village. The click handler calls this only when mVillageID is non-empty, so parseInt gets a
     * decimal id. The reply arrives under POST_ISSUE, where attachments are uploaded or the
     * acknowledgement screen opens.
     */
    private void postIssue() {
        ApiService api = ApiHelper.getClient().create(ApiService.class);
        showProgressDialog(true, "");
        PostGrievanceIssue postGrievanceIssue = new PostGrievanceIssue();
        postGrievanceIssue.setGrievanceTypeId(mGrievanceTypeID);
        postGrievanceIssue.setComment(mMessageText);
        postGrievanceIssue.setVillageId(Integer.parseInt(mVillageID));
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        ApiHelper.execute(apiService.postGrievanceIssue(postGrievanceIssue, mUserID, Util.getTrackingInfo(getActivity())), this, Constants.CODES.POST_ISSUE);
        // A user without a stored name who typed one also gets a name update in parallel. Its
        // UPDATE_LOCATION reply does nothing in onSuccess, because both mode flags are false in
        // posting mode.
        if (mUserName.isEmpty()) {
            UserDetails objUserName = new UserDetails();
            String username = mEdUserName.getText().toString();
            if (!mEdUserName.getText().toString().isEmpty()) {
                username = username.substring(0, 1).toUpperCase() + username.substring(1);
                objUserName.setName(username);
                ApiHelper.execute(api.putUserDetails(objUserName, mUserID, Util.getTrackingInfo(getActivity())), this, Constants.CODES.UPDATE_LOCATION);
            }


        }
    }

    /*  code to post files*/
    private void postFiles(Integer _grievanceID) {
        // Uploads audio, images and videos in a single multipart call linked to the new grievance
        // id. The reply comes back under POST_ISSUE_ATTACHMENTS.
        showProgressDialog(true, "Attaching your files");
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        ApiHelper.execute(apiService.postAttachmentsToGrievance(mUserID, _grievanceID, getMultipartAudiosArray(), getMultipartImagesArray(), getMultipartVideosArray(), Util.getTrackingInfo(getActivity())), this, Constants.CODES.POST_ISSUE_ATTACHMENTS);
    }

    /*  Method to generate the "MultipartBody.Part" of the recorded audio, or null when none was recorded */
    private MultipartBody.Part getMultipartAudiosArray() {
        if (mAudioPath.isEmpty()) return null;
        /*  set the recorded audio file in RequestBody named "audios[]"   */
        File audioFile = new File(mAudioPath);
        // The part's file name is the last path segment of the recording path, and the type is a
        // generic audio type rather than one read from the file.
        RequestBody requestAudiosFile = RequestBody.create(MediaType.parse("audio/*"), audioFile);
        return MultipartBody.Part.createFormData("audios[]", audioFile.getName(), requestAudiosFile);
    }


    /**
     * Builds one part per picked image URI, each under the repeated field name "photos[]". An
     * empty list yields a zero-length array.
     */
    private MultipartBody.Part[] getMultipartImagesArray() {


        MultipartBody.Part[] picturesBodyArray = new MultipartBody.Part[mImagesPathList.size()];

        for (int i = 0; i < mImagesPathList.size(); i++) {
            // Picked images are content or file URIs, so Util resolves each one to an absolute
            // file path before it is wrapped in a File.
            File fileImage = new File(Util.getAbsolutePathImageUri(getActivity(), mImagesPathList.get(i)));
            RequestBody requestImageFile = RequestBody.create(MediaType.parse("image/*"), fileImage);

            MultipartBody.Part body = MultipartBody.Part.createFormData("photos[]", fileImage.getName(), requestImageFile);
            picturesBodyArray[i] = body;
        }

        return picturesBodyArray;
    }

    private MultipartBody.Part[] getMultipartVideosArray() {
        MultipartBody.Part[] videosBodyArray = new MultipartBody.Part[mVideosPathList.size()];
        for (int i = 0; i < mVideosPathList.size(); i++) {
            File newFile = new File(Uri.parse(mVideosPathList.get(i).getOriginalPath()).getPath());
            RequestBody requestVideoFile = RequestBody.create(MediaType.parse("video/*"), newFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("videos[]", newFile.getName(), requestVideoFile);
            videosBodyArray[i] = body;
        }
        return videosBodyArray;
    }


    /**
     * Reads the grievance message and type from the arguments; a missing type reads as 0, the
     * Bundle default. The optional attachment keys overwrite the empty defaults only when present,
     * which keeps the attachment checks in onSuccess working when none were passed.
     */
    private void getGrievanceDetail() {
        if (getArguments() != null) {
            mMessageText = getArguments().getString(Constants.MESSAGE_KEY);
            mGrievanceTypeID = getArguments().getInt(Constants.GRIEVANCES_TYPES_KEY);

            if (getArguments().containsKey("audio_path")) {
                mAudioPath = getArguments().getString("audio_path");
                Timber.d("The audio path--->" + mAudioPath);
            }
            if (getArguments().containsKey("pictures_path")) {
                mImagesPathList = (ArrayList<Uri>) getArguments().getSerializable("pictures_path");
                Timber.d("The pic path--->" + mImagesPathList);
            }
            if (getArguments().containsKey("videos_path")) {
                mVideosPathList = (ArrayList<ChosenVideo>) getArguments().getSerializable("videos_path");
                Timber.d("The pic path--->" + mVideosPathList);

            }

        }
    }

    /**
     * Uses the location JSON cached in preferences when there is one, and otherwise fetches it
     * under GET_VILLAGES. parseDistrictsData writes that cache, so after the first fetch later
     * screens skip the network call.
     */
    private void getMandalsAndVillages() {

        if (mSharedPreferenceHelper.getSavedManadalsAndVillages().isEmpty()) {
            showProgressDialog(true, "");
            ApiService apiService = ApiHelper.getClient().create(ApiService.class);
            ApiHelper.execute(apiService.getVillagesList(), this, Constants.CODES.GET_VILLAGES);
        } else {
            try {
                populateSpinner(mSharedPreferenceHelper.getSavedManadalsAndVillages());
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Exception(e));
            }
        }

    }

    private void findViews() {
        mDistrictsSpinner = (Spinner) mView.findViewById(R.id.id_spinner_districts);
        mMandalsSpinner = (Spinner) mView.findViewById(R.id.id_spinner_mandals);
        mVillagesSpinner = (Spinner) mView.findViewById(R.id.id_spinner_villages);
        mEdUserName = (EditText) mView.findViewById(R.id.id_ed_user_name);
        mTvUserNameHint = (TextView) mView.findViewById(R.id.id_tv_user_name_hint);

        if (getActivity() != null) {
            // Asks for the soft keyboard to be shown while this screen is in front.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        Toolbar toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        // Assumes the host is an AppCompatActivity so the fragment's own toolbar can act as the
        // action bar with an up arrow and no title.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Must run before the button is used, because isFormFilled branches on the visibility this
        // sets.
        checkIfUserNameExists();

        mBtnUpdateLocation = (Button) mView.findViewById(R.id.id_btn_post_grievance);
        // In location-update mode the same button reads as a save action, but the click still goes
        // through the save branch below.
        if (isLocationUpdate) {
            mBtnUpdateLocation.setText(getString(R.string.text_save));
        }
        mBtnUpdateLocation.setOnClickListener(v -> {
            if (!isUserLoginFirstTime && !isLocationUpdate) {
                /*  posting a grievance for the selected village  */
                if (!mVillageID.isEmpty()) {
                    postIssue();
                } else showToast(getString(R.string.text_error_select_location));

            } else {
                /*  first login or location update: save the user's selected village  */
                if (isFormFilled()) {
                    updateUserVillage();
                }
            }

        });
        addAsteriskToHints();
    }

    /**
     * Checks the fields in order and toasts only the first problem found, returning true only when
     * all pass. The name must contain more than whitespace, so "  " fails, and it is checked only
     * while the field is visible. No village index is kept, so the village is checked through
     * mVillageID, which is "" while the placeholder is selected.
     */
    private boolean isFormFilled() {
        boolean isFormFilled = false;
        if (mEdUserName.getVisibility() == View.VISIBLE) {
            if (mEdUserName.getText().toString().trim().length() == 0) {
                showToast(getString(R.string.text_error_name_not_entered));
            } else if (districtSelectorIndex == 0) {
                showToast(getString(R.string.text_error_select_district));

            } else if (mandalSelectorIndex == 0) {
                showToast(getString(R.string.text_error_select_mandal));

            } else if (mVillageID.isEmpty()) {
                showToast(getString(R.string.text_erro_select_village));
            } else {
                isFormFilled = true;
            }

        } else {
            if (districtSelectorIndex == 0) {
                showToast(getString(R.string.text_error_select_district));

            } else if (mandalSelectorIndex == 0) {
                showToast(getString(R.string.text_error_select_mandal));

            } else if (mVillageID.isEmpty()) {
                showToast(getString(R.string.text_erro_select_village));
            } else {
                isFormFilled = true;
            }

        }
        return isFormFilled;
    }


    private void navigateUsertoHostActivity() {
        getActivity().finish();
        startActivity(new Intent(getActivity(), HostActivity.class));
    }

    private void addListeners() {
        // Keeps the cursor visible only while the name field has focus, so it disappears once the
        // user moves on.
        mEdUserName.setOnFocusChangeListener((v, hasfocus) -> {
            if (hasfocus) {
                mEdUserName.setCursorVisible(true);
                mEdUserName.requestFocus();
            } else {
                mEdUserName.setCursorVisible(false);
                mEdUserName.clearFocus();
            }
        });
        // The Done key clears focus and hides the keyboard, and only that action is reported as
        // handled. Any other editor action falls through to the default handling.
        mEdUserName.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mEdUserName.clearFocus();
                Util.hideKeyboard(getActivity().getCurrentFocus(), getActivity());
                handled = true;
            }
            return handled;
        });
    }

    /**
     * Appends a red " *" to each of the four required-field hints. The span runs from the end of
     * the hint text to the new end, e.g. a 20-character hint gets the span 20 to 22, so only the
     * space and asterisk are coloured.
     */
    private void addAsteriskToHints() {
        // for district hint
        TextView select_district_hint = (TextView) mView.findViewById(R.id.id_tv_hint_select_district);
        String colored = " *";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.text_please_select_your_district));
        int start = builder.length();
        builder.append(colored);
        int end = builder.length();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text that is later inserted at
        // either edge.
        builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        select_district_hint.setText(builder);

        // for mandal hint
        TextView select_mandal_hint = (TextView) mView.findViewById(R.id.id_tv_hint_select_mandal);
        SpannableStringBuilder builderMandal = new SpannableStringBuilder();
        builderMandal.append(getString(R.string.text_please_select_your_mandal));
        int startMandalText = builderMandal.length();
        builderMandal.append(colored);
        int endMandalText = builderMandal.length();
        builderMandal.setSpan(new ForegroundColorSpan(Color.RED), startMandalText, endMandalText, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        select_mandal_hint.setText(builderMandal);

        // for village hint
        TextView select_village_hint = (TextView) mView.findViewById(R.id.id_tv_hint_select_village);
        SpannableStringBuilder builderVillage = new SpannableStringBuilder();
        builderVillage.append(getString(R.string.text_select_your_village));
        int startVillageText = builderVillage.length();
        builderVillage.append(colored);
        int endVillageText = builderVillage.length();
        builderVillage.setSpan(new ForegroundColorSpan(Color.RED), startVillageText, endVillageText, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        select_village_hint.setText(builderVillage);

        //for username hint

        SpannableStringBuilder builderUserName = new SpannableStringBuilder();
        builderUserName.append(getString(R.string.text_please_enter_your_name));
        int startUserNameText = builderUserName.length();
        builderUserName.append(colored);
        int endUserNameText = builderUserName.length();
        builderUserName.setSpan(new ForegroundColorSpan(Color.RED), startUserNameText, endUserNameText, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvUserNameHint.setText(builderUserName);


    }


    /**
     * Hides the name hint and field when a name is already stored. isFormFilled then skips the
     * name check, and updateUserVillage sends the stored name.
     */
    private void checkIfUserNameExists() {

        if (!mUserName.isEmpty()) {
            mTvUserNameHint.setVisibility(View.GONE);
            mEdUserName.setVisibility(View.GONE);
        } else {
            mTvUserNameHint.setVisibility(View.VISIBLE);
            mEdUserName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the progress dialog, then handles the reply according to the request code it was sent
     * with.
     */
    @Override
    public void onSuccess(int responseCode, Response<Object> reponse, int requestCode) {
        showProgressDialog(false, "");
        if (requestCode == Constants.CODES.GET_VILLAGES) {
            Timber.d(reponse + "on success data fetched");
            try {
                // The response body is turned back into a JSON string, which populateSpinner
                // expects to be an array of districts.
                populateSpinner(Util.toJsonString(reponse));
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Exception(e));
            }
        } else if (requestCode == Constants.CODES.POST_ISSUE) {
            try {
                // The new id is read from success.grievance_id. A reply without it leaves the
                // screen as it is, with no upload and no navigation.
                JSONObject jsonObject = new JSONObject(Util.toJsonString(reponse));
                if (jsonObject.has("success")) {
                    if (jsonObject.getJSONObject("success").has("grievance_id")) {
                        Integer grievanceID = jsonObject.getJSONObject("success").getInt("grievance_id");
                        // Stored so the attachment reply, which carries no id, can still open the
                        // acknowledgement screen for this grievance.
                        mGrievanceID = grievanceID;
                        // Attachments are uploaded only after the grievance exists, since the
                        // upload call needs its id; with none attached there is nothing to upload.
                        if (mImagesPathList.size() > 0 || mVideosPathList.size() > 0 || !mAudioPath.isEmpty())
                            postFiles(grievanceID);
                        else navigateToAcknowledgementScreen(grievanceID);

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Exception(e));
            }
        } else if (requestCode == Constants.CODES.UPDATE_LOCATION) {

            // On first login the screen is closed and the host activity started first. The
            // preference writes below still run in this same call.
            if (isUserLoginFirstTime) {

                getActivity().setResult(LoginActivity.REQUEST_CODE);
                getActivity().finish();
                startActivity(new Intent(getActivity(), HostActivity.class));

                try {
                    JSONObject jsonObject = new JSONObject(Util.toJsonString(reponse));
                    if (jsonObject.has("success")) {

                        // A typed name is saved as the user typed it, without the capitalisation
                        // applied to the request.
                        if (!mEdUserName.getText().toString().isEmpty()) {
                            mSharedPreferenceHelper.saveUserName(mEdUserName.getText().toString());
                        }
                        mSharedPreferenceHelper.saveVillageId(mVillageID);
                        Timber.d("district id saveVillageAndMandalNames id" + mDistrictID);


                        mSharedPreferenceHelper.saveDistrictId(mDistrictID);
                        saveVillageAndMandalNames();


                    } else {
                        showToast(getString(R.string.text_updating_location_failed));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Exception(e));
                }


            } else if (isLocationUpdate) {
                try {
                    JSONObject jsonObject = new JSONObject(Util.toJsonString(reponse));
                    if (jsonObject.has("success")) {
                        // A successful location change sets the global flag and clears the saved
                        // landing info before saving the names and closing.
                        Constants.IS_LOCATION_CHANGED = true;
                        SharedPreferenceHelper.getInstance(getActivity()).saveLandingInfo("");

                        saveVillageAndMandalNames();
                        showToast(getString(R.string.text_location_updated_successfully));
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.text_updating_location_failed));
                    Crashlytics.logException(new Exception(e));
                }
            }
        } else if (requestCode == Constants.CODES.POST_ISSUE_ATTACHMENTS) {


            // The acknowledgement screen opens only when the upload reply contains a "success"
            // key. Otherwise the reply is only logged.
            try {
                JSONObject jsonObject = new JSONObject(Util.toJsonString(reponse));
                if (jsonObject.has("success")) {

                    navigateToAcknowledgementScreen(mGrievanceID);

                }
                Timber.d("Response-->" + jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Exception(e));
            }

        } else {
            try {
                JSONObject jsonObject = new JSONObject(Util.toJsonString(reponse));
                Timber.d("Response-->" + jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Exception(e));
            }

        }
    }

    /**
     * Saves the ids and, for each level, a JSON object holding the Telugu and English names keyed
     * by the two language-code constants. The translation fields are set only by the spinner
     * listeners when a real entry is picked, so this needs a full district, mandal and village
     * selection, which isFormFilled checks in save mode.
     */
    private void saveVillageAndMandalNames() throws JSONException {

        //  Save data fetched from translation of village , mandal and district

        JSONObject jsonObjectVillageName = new JSONObject();
        mSharedPreferenceHelper.saveVillageId(mVillageID);

        jsonObjectVillageName.put(Constants.TELUGU_LANGUAGE_CODE, mVillageNameTranslation.getTe());
        jsonObjectVillageName.put(Constants.ENGLISH_LANGUAGE_CODE, mVillageNameTranslation.getEn());
        mSharedPreferenceHelper.saveVillageNameTranslation(jsonObjectVillageName.toString());

        JSONObject jsonObjectMandalName = new JSONObject();
        mSharedPreferenceHelper.saveMandalId(mMandalID);
        jsonObjectMandalName.put(Constants.TELUGU_LANGUAGE_CODE, mMandalNameTranslation.getTe());
        jsonObjectMandalName.put(Constants.ENGLISH_LANGUAGE_CODE, mMandalNameTranslation.getEn());
        mSharedPreferenceHelper.saveMandalNameTranslation(jsonObjectMandalName.toString());

        JSONObject jsonObjectDistrictName = new JSONObject();
        Timber.d("district id savevillage id" + mDistrictID);


        mSharedPreferenceHelper.saveDistrictId(mDistrictID);

        jsonObjectDistrictName.put(Constants.TELUGU_LANGUAGE_CODE, mDistrictNameTranslation.getTe());
        jsonObjectDistrictName.put(Constants.ENGLISH_LANGUAGE_CODE, mDistrictNameTranslation.getEn());
        mSharedPreferenceHelper.saveDistrictNameTranslation(jsonObjectDistrictName.toString());

    }

    /**
     * Every request code gets the same generic network error toast. The screen stays open so the
     * user can try again.
     */
    @Override
    public void onError(int responseCode, Response<Object> error, int requestCode) {
        showProgressDialog(false, "");
        showToast(getString(R.string.text_network_error));
    }

    @Override
    public void onFailure(Throwable throwable, int requestCode) {
        // Shows the throwable's own message as the toast.
        showProgressDialog(false, "");
        showToast(throwable.getMessage());
    }


    /*   call Acknowledgement Activity after posting the grievance 	*/
    private void navigateToAcknowledgementScreen(Integer _grievanceID) {
        // Opens the acknowledgement screen with the grievance id, marks the grievance list for
        // refresh, and clears the saved landing info. It then returns the close result code to the
        // calling activity and finishes this one.
        startActivity(new Intent(getActivity(), AcknowledgementActivity.class).putExtra(Constants.GRIEVANCES_ID_KEY, _grievanceID));
        letKnowRefreshRequired();
        clearSavedLandingInfo();
        getActivity().setResult(Constants.CLOSE_ACTIVITY_REQUEST_CODE);
        getActivity().finish();
    }


    /* to make a Boolean IS_REFRESH_REQUIRED flag as true, marking that the grievance list needs to be refreshed */
    private void letKnowRefreshRequired() {
        Constants.IS_REFRESH_REQUIRED = true;
    }


    /* to clear the landing info as user has posted a new grievance successfully */
    private void clearSavedLandingInfo() {
        mSharedPreferenceHelper.saveLandingInfo("");
    }

    /**
     * Builds a three-level cascade. Picking a district fills the mandal spinner, and picking a
     * mandal fills the village spinner, each list getting a "select" placeholder at position 0.
     * Because of that placeholder, spinner positions line up with list indices: position 1 is the
     * first real entry at every level.
     */
    private void populateSpinner(String _response) throws JSONException {
        /*  fetched the parent array containing number of districts and their data   */
        JSONArray jsonArrayDistricts = new JSONArray(_response);
        final ArrayList<DistrictsModel> districtModelArrayList = parseDistrictsData(jsonArrayDistricts);

        // The list is null when parsing failed, and then no adapter or listener is set.
        if (districtModelArrayList != null && districtModelArrayList.size() > 0) {
            DistrictSelectionAdapter adapter = new DistrictSelectionAdapter(getActivity(), districtModelArrayList);
            mDistrictsSpinner.setAdapter(adapter);
            mDistrictsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                    mEdUserName.clearFocus();
                    mEdUserName.setCursorVisible(false);
                    districtSelectorIndex = position;
                    if (position != 0) {
                        // The mandals are copied before the placeholder is inserted, so the
                        // model's own list is never changed. Without the copy, picking the same
                        // district again would stack another placeholder.
                        final ArrayList<MandalsModel> mandalModelArrayList = new ArrayList<>(districtModelArrayList.get(position).getMandals());
                        addDefaultSelectionMandal(mandalModelArrayList);
                        MandalSelectionAdapter mandalSelectionAdapter = new MandalSelectionAdapter(getActivity(), mandalModelArrayList);
                        mDistrictNameTranslation = districtModelArrayList.get(position).getTranslation();
                        Timber.d(districtModelArrayList.get(position).getId() + "district id without cast");
                        mDistrictID = Integer.toString(districtModelArrayList.get(position).getId());

                        mMandalsSpinner.setAdapter(mandalSelectionAdapter);
                        mMandalsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                mEdUserName.clearFocus();
                                mEdUserName.setCursorVisible(false);
                                mandalSelectorIndex = i;
                                if (i != 0) {
                                    // Same copy-then-insert step as for mandals, so the village
                                    // lists in the model stay unchanged.
                                    final ArrayList<VillageModel> villageModelArrayList = new ArrayList<>(mandalModelArrayList.get(i).getVillages());
                                    addDefaultSelection(villageModelArrayList);
                                    VillageSelectionAdapter villageSelectionAdapter = new VillageSelectionAdapter(getActivity(), villageModelArrayList);
                                    mMandalNameTranslation = mandalModelArrayList.get(i).getTranslation();

                                    mMandalID = Integer.toString(mandalModelArrayList.get(i).getId());

                                    mVillagesSpinner.setAdapter(villageSelectionAdapter);
                                    mVillagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            // Choosing the village placeholder clears mVillageID,
                                            // which blocks posting and saving until a real village
                                            // is picked.
                                            if (i != 0) {
                                                mVillageID = Integer.toString(villageModelArrayList.get(i).getId());
                                                mVillageNameTranslation = villageModelArrayList.get(i).getTranslation();

                                            } else {
                                                mVillageID = "";
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                } else {
                                    // Choosing the mandal placeholder empties the village spinner
                                    // and clears both the mandal and village ids.
                                    setDefaultVillageView();
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    } else {
                        // Choosing the district placeholder resets both lower spinners to their
                        // placeholder only.
                        setDefaultMandalView();
                        setDefaultVillageView();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

    }

    /**
     * Shows only the mandal placeholder and clears the mandal and village ids, so a stale choice
     * cannot be submitted.
     */
    private void setDefaultMandalView() {
        mMandalID = "";
        mVillageID = "";
        ArrayList<MandalsModel> mandalModelArrayList = new ArrayList<>();
        addDefaultSelectionMandal(mandalModelArrayList);
        MandalSelectionAdapter mandalSelectionAdapter = new MandalSelectionAdapter(getActivity(), mandalModelArrayList);
        mMandalsSpinner.setAdapter(mandalSelectionAdapter);
    }

    /**
     * Also clears the mandal id, not only the village id.
     */
    private void setDefaultVillageView() {
        mMandalID = "";
        mVillageID = "";
        ArrayList<VillageModel> villageModelArrayList = new ArrayList<>();
        addDefaultSelection(villageModelArrayList);
        VillageSelectionAdapter villageSelectionAdapter = new VillageSelectionAdapter(getActivity(), villageModelArrayList);
        mVillagesSpinner.setAdapter(villageSelectionAdapter);
    }

    /**
     * The placeholder has only a translation set, with the "select mandal" labels, and no name or
     * id. The listeners never read ids at position 0.
     */
    private void addDefaultSelectionMandal(ArrayList<MandalsModel> mandalModelArrayList) {
        mEdUserName.setCursorVisible(false);
        MandalsModel mandalModel = new MandalsModel();
        Translation mandalTraslation = new Translation();
        mandalTraslation.setEn(Constants.EN_SELECT_MANDAL);
        mandalTraslation.setTe(Constants.TE_SELECT_MANDAL);
        mandalModel.setTranslation(mandalTraslation);
        mandalModelArrayList.add(0, mandalModel);
    }

    /**
     * Inserts the village placeholder at index 0 so that position 0 of the village spinner means
     * no village chosen.
     */
    private void addDefaultSelection(ArrayList<VillageModel> villageModelArrayList) {
        mEdUserName.setCursorVisible(false);
        VillageModel villageModel = new VillageModel();
        Translation villageTraslation = new Translation();
        villageTraslation.setEn(Constants.EN_SELECT_VILLAGE);
        villageTraslation.setTe(Constants.TE_SELECT_VILLAGE);
        villageModel.setTranslation(villageTraslation);
        villageModelArrayList.add(0, villageModel);
    }

    /**
     * Caches the raw district array, then builds the model list with a "select district"
     * placeholder first, e.g. two districts in the JSON give a list of three. Each district,
     * mandal and village needs name, id and a translation with both language codes, and villages
     * also need mandal_id. One missing key stops the whole parse, which then returns null.
     */
    private ArrayList<DistrictsModel> parseDistrictsData(JSONArray jsonArrayDistricts) {
        mSharedPreferenceHelper.saveMandalsAndVillages(jsonArrayDistricts.toString());
        ArrayList<DistrictsModel> districtsModelArrayList = new ArrayList<>();

        DistrictsModel defaultDistrict = new DistrictsModel();
        Translation defaultDistricttranslation = new Translation();
        defaultDistricttranslation.setEn(Constants.EN_SELECT_DISTRICT);
        defaultDistricttranslation.setTe(Constants.TE_SELECT_DISTRICT);
        defaultDistrict.setTranslation(defaultDistricttranslation);
        districtsModelArrayList.add(defaultDistrict);

        try {
            for (int i = 0; i < jsonArrayDistricts.length(); i++) {
                /*  object containing data of one district    */
                JSONObject jsonObjectDistrict = jsonArrayDistricts.getJSONObject(i);
                DistrictsModel districtsModel = new DistrictsModel();
                Translation translation = new Translation();
                translation.setEn(jsonObjectDistrict.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));
                translation.setTe(jsonObjectDistrict.getJSONObject("translation").getString(Constants.TELUGU_LANGUAGE_CODE));

                JSONArray jsonArrayMandals = jsonObjectDistrict.getJSONArray("mandals");

                List<MandalsModel> mandalModelList = new ArrayList<>();

                for (int j = 0; j < jsonArrayMandals.length(); j++) {
                    MandalsModel mandalModel = new MandalsModel();

                    /*  object containing data of one mandal  */
                    JSONObject jsonObjectMandal = jsonArrayMandals.getJSONObject(j);
                    mandalModel.setName(jsonObjectMandal.getString("name"));
                    Translation mandalNamesTranslation = new Translation();
                    mandalNamesTranslation.setEn(jsonObjectMandal.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));
                    mandalNamesTranslation.setTe(jsonObjectMandal.getJSONObject("translation").getString(Constants.TELUGU_LANGUAGE_CODE));

                    JSONArray jsonArrayVillages = jsonObjectMandal.getJSONArray("villages");
                    List<VillageModel> villageModelList = new ArrayList<>();

                    for (int k = 0; k < jsonArrayVillages.length(); k++) {
                        VillageModel villageModel = new VillageModel();

                        /*  object containing data of one village    */
                        JSONObject jsonObjectVillage = jsonArrayVillages.getJSONObject(k);
                        villageModel.setName(jsonObjectVillage.getString("name"));
                        Translation villageNamesTranslation = new Translation();
                        villageNamesTranslation.setEn(jsonObjectVillage.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));
                        villageNamesTranslation.setTe(jsonObjectVillage.getJSONObject("translation").getString(Constants.TELUGU_LANGUAGE_CODE));
                        villageModel.setTranslation(villageNamesTranslation);
                        villageModel.setId(jsonObjectVillage.getInt("id"));
                        villageModel.setMandalId(jsonObjectVillage.getInt("mandal_id"));


                        villageModelList.add(villageModel);

                    }


                    mandalModel.setName(jsonObjectMandal.getString("name"));
                    mandalModel.setId(jsonObjectMandal.getInt("id"));
                    mandalModel.setTranslation(mandalNamesTranslation);
                    mandalModel.setVillages(villageModelList);
                    mandalModelList.add(mandalModel);
                }

                districtsModel.setName(jsonObjectDistrict.getString("name"));
                districtsModel.setId(jsonObjectDistrict.getInt("id"));
                districtsModel.setTranslation(translation);
                districtsModel.setMandals(mandalModelList);


                districtsModelArrayList.add(districtsModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Exception(e));
            // Null tells populateSpinner to leave the spinners unset rather than show a partly
            // parsed tree.
            districtsModelArrayList = null;
        }

        return districtsModelArrayList;
    }


}
