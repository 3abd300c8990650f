/*
 * Shows one past grievance in detail: it reads the grievance id from the launching intent, asks
 * the server for that grievance, and fills a collapsing-header screen from the JSON reply.
 * onCreate runs init, findViews, the network request and the click wiring in that order, and the
 * reply comes back through the RestClientCallBack methods, where request code 205 routes to
 * parsing and 110 to the feedback acknowledgement. Parsing stores updates, escalation actions and
 * officer data in fields and sets card visibility. The click handler later passes those stored
 * values to follow-up screens, and a closed grievance without feedback opens a dialog that posts
 * the user's rating.
 */
package com.calvovan.features.past_grievances.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.RestClientCallBack;
import com.calvovan.api.request.PostFeedBack;
import com.calvovan.base.BaseActivity;
import com.calvovan.features.attachments_preview.AttachmentsPreviewActivity;
import com.calvovan.features.past_grievances.adapter.GrievancesNameItemAdapter;
import com.calvovan.features.past_grievances.adapter.GrivanceAttachmentsAdapter;
import com.calvovan.features.past_grievances.model.Mandal;
import com.calvovan.features.past_grievances.model.PastGrievanceCategoryModel;
import com.calvovan.features.past_grievances.model.Village;
import com.calvovan.model.EscalationAction;
import com.calvovan.model.GrievanceEscalation;
import com.calvovan.model.GrievanceType;
import com.calvovan.model.GrievanceUpdatesModel;
import com.calvovan.model.Officer;
import com.calvovan.model.Translation;
import com.calvovan.utils.CircleTransform;
import com.calvovan.utils.Constants;
import com.calvovan.utils.HeaderView;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Acts as its own click listener, app bar offset listener and REST callback, so every card click,
 * header scroll event and network reply for this screen is handled by methods of this class.
 */
public class GrievanceDetailActivity extends BaseActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, RestClientCallBack {

    private Toolbar toolbar;
    private ImageView mImCategoryImage;
    private CardView mGrievancesTypesContainer, mGrievancesAttachmentsContainer, mCardUpdatesContainer;
    private CardView mGrivanceMessageContainer, mCardCurrentStatus, mCardLastActionContainer;
    private CardView mCardFeedback, mCardOfficerDetails, mCarOfficerAttachment;
    private RecyclerView mRcvGrievanceTypes, mRcvGrievanceFileTypes;
    private TextView mGrievanceMessage, mTvCurrentStatus, mUserFeedBackText;
    private TextView mTvUpdateHeader, mTvUpdateBody, mTvUpdatePostedDate;
    private TextView mTvActionStatus, mTvActionComment, mTvActionUpdateDate, mTvOfficerName, mTvOfficerDesignation;
    private ImageView mImFeedBackIcon, mImAttachmentByOfficer, mImOfficerDP;
    /**
     * mStatus starts empty so the closed-status check at the end of parsing never sees null;
     * mUserID stays null if the intent carries no grievance id.
     */
    private String mStatus = "", mAudioURL = "", mUserID, mGrievancePostedDate;
    /**
     * These three lists are filled only by parseGrievanceDetails and are appended to, not cleared,
     * so each holds one grievance's entries because parsing runs once per onCreate.
     */
    private ArrayList<GrievanceType> mGrievancesList;
    private ArrayList<GrievanceUpdatesModel> mUpdatesModelArrayList;
    private ArrayList<EscalationAction> mEscalationActionList;
    private LinearLayout mLayoutMoreUpdates;
    /**
     * Tracks whether toolbarHeader is currently hidden, so onOffsetChanged changes visibility only
     * when the collapse state actually flips rather than on every scroll pixel.
     */
    private boolean isHideToolbarView = false;
    private PastGrievanceCategoryModel mCategory;
    private HeaderView toolbarHeader, floatHeader;
    private Village mVillage;
    private Mandal mMandalModel;
    /**
     * Taken from the intent in init, then overwritten with the "id" returned by the server; it is
     * used in the request, the header text and the feedback post.
     */
    private int mGrievanceID;
    /**
     * Left empty when the current escalation has no avatar, and then passed empty to the officer
     * details screen.
     */
    private String mOfficerDisplayPictureURL = "";

    private String mOfficerName;
    private String mOfficerDesignation;

    /**
     * Sent to the officer details screen as the satisfaction percentage; it stays "100" unless the
     * reply's current_escalation has a non-null officer_rating.
     */
    private String mOfficerRating = "100";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The base class runs first so the content view from getContentView exists before
        // findViews looks up widgets.
        super.onCreate(savedInstanceState);
        // Order matters: init must set the ids before the request, and findViews must run before
        // getGrievanceDetails because showProgressBar and the reply callbacks use the views and
        // progress bar found there.
        try {
            init();
            findViews();
            getGrievanceDetails();
            addClickListner();
        } catch (Exception e) {
            Crashlytics.logException(e);
            showToast(getResources().getString(R.string.text_generic_issue));
        }
    }

    /**
     * Only the updates and last-action cards are wired here; the officer card gets its listener
     * during parsing, and only when the reply has a current escalation.
     */
    private void addClickListner() {
        mLayoutMoreUpdates.setOnClickListener(this);
        mCardUpdatesContainer.setOnClickListener(this);
        mCardLastActionContainer.setOnClickListener(this);
    }

    private void init() {
        mGrievancesList = new ArrayList<>();
        mUpdatesModelArrayList = new ArrayList<>();
        mEscalationActionList = new ArrayList<>();

        // Two launch paths exist: a notification passes the id as a string extra that must be
        // parsed, while other callers pass it as an int extra under the same key.
        if (getIntent().hasExtra(Constants.FROM) && getIntent().getExtras().getString(Constants.FROM).equalsIgnoreCase("Notification_screen")) {

            Timber.e(getIntent().getStringExtra(Constants.GRIEVANCES_ID_KEY) + "");
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric string,
            // which aborts onCreate into its catch block before any request is made.
            mGrievanceID = Integer.parseInt(getIntent().getStringExtra(Constants.GRIEVANCES_ID_KEY));
            mUserID = SharedPreferenceHelper.getInstance(this).getUserId();

        } else if (getIntent().hasExtra(Constants.GRIEVANCES_ID_KEY)) {
            // getInt returns 0 when the extra holds no int value; with neither branch taken,
            // mGrievanceID also stays 0 and mUserID stays null.
            mGrievanceID = getIntent().getExtras().getInt(Constants.GRIEVANCES_ID_KEY);
            mUserID = SharedPreferenceHelper.getInstance(this).getUserId();
        }
    }

    /**
     * Starts the asynchronous details request; request code 205 tags it so onSuccess knows to
     * parse a grievance rather than a feedback acknowledgement.
     */
    private void getGrievanceDetails() {
        showProgressBar();
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        ApiHelper.execute(apiService.getGrievanceDetails(mUserID, mGrievanceID, Util.getTrackingInfo(this)), this, Constants.CODES.GET_GRIEVANCE_DETAILS);
    }

    /**
     * Besides binding every widget, this installs the toolbar as the action bar and registers the
     * app bar offset listener that drives the header swap.
     */
    @SuppressLint("SetTextI18n")
    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarHeader = findViewById(R.id.toolbar_header_view);
        floatHeader = findViewById(R.id.float_header_view);
        mGrievancesTypesContainer = findViewById(R.id.id_grievance_types_container);
        mGrievancesAttachmentsContainer = findViewById(R.id.id_grievance_attachments_container);
        mGrivanceMessageContainer = findViewById(R.id.id_grievance_message_container);
        mCardUpdatesContainer = findViewById(R.id.id_grievance_updates_container);
        mLayoutMoreUpdates = findViewById(R.id.id_more_updates);

        mCardCurrentStatus = findViewById(R.id.id_card_current_status);
        mCardLastActionContainer = findViewById(R.id.id_card_last_action);
        mTvCurrentStatus = findViewById(R.id.id_tv_current_status);
        mTvUpdateHeader = findViewById(R.id.id_tv_update_header);
        mTvUpdateBody = findViewById(R.id.id_tv_update_body);
        mTvUpdatePostedDate = findViewById(R.id.id_tv_created_date);
        mTvActionStatus = findViewById(R.id.id_tv_action_status);
        mTvActionComment = findViewById(R.id.id_tv_action_comment);
        mTvActionUpdateDate = findViewById(R.id.id_tv_action_updated_date);
        mCardFeedback = findViewById(R.id.id_card_feedback);
        mUserFeedBackText = findViewById(R.id.id_tv_user_feedback_text);
        mImFeedBackIcon = findViewById(R.id.id_im_feedback_icon);
        mImAttachmentByOfficer = findViewById(R.id.id_im_officer_attachment);
        mCarOfficerAttachment = findViewById(R.id.id_grievance_officer_attachment_container);
        mCardOfficerDetails = findViewById(R.id.id_card_officer_details);
        mImOfficerDP = findViewById(R.id.id_im_manager);
        mTvOfficerName = findViewById(R.id.id_tv_manager_name);
        mTvOfficerDesignation = findViewById(R.id.id_tv_manager_designation);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(this);


        mImCategoryImage = findViewById(R.id.id_im_department_image);
        mGrievanceMessage = findViewById(R.id.id_tv_grievance_message);
        // Keeps the current typeface family and only adds bold italic, so the quoted grievance
        // text stands out from the other cards.
        mGrievanceMessage.setTypeface(mGrievanceMessage.getTypeface(), Typeface.BOLD_ITALIC);
        mRcvGrievanceTypes = findViewById(R.id.id_rcv_grievance_types);
        mRcvGrievanceFileTypes = findViewById(R.id.id_rcv_file_types);

        // Lets a long grievance message scroll inside its TextView instead of being cut off.
        mGrievanceMessage.setMovementMethod(new ScrollingMovementMethod());
        // Must run before showProgressBar is first called in getGrievanceDetails.
        findProgressBar();


    }

    @Override
    protected int getContentView() {
        return R.layout.activity_grievance_detail;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // A scroll range of 0 would make the division below produce NaN or infinity, so neither
        // branch's comparison is guaranteed to behave.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / (float) maxScroll;

        if (percentage == 1f && isHideToolbarView) {
            toolbarHeader.setVisibility(View.VISIBLE);
            // Flipping the flag here and in the other branch keeps it matched to the header's
            // visibility, so repeated events at the same collapse state do nothing.
            isHideToolbarView = !isHideToolbarView;

        } else if (percentage < 1f && !isHideToolbarView) {
            toolbarHeader.setVisibility(View.GONE);
            isHideToolbarView = !isHideToolbarView;
        }
    }

    @Override
    protected void configureToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);   //  show back button
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

    }

    @Override
    public void onSuccess(int responseCode, Response<Object> response, int requestCode) {
        hideProgressBar();
        JSONObject jsonObject = null;

        try {
            // The whole Retrofit response is turned into a JSON string and reparsed, so any key
            // missing in parseGrievanceDetails throws JSONException and ends parsing at that
            // point, leaving only the cards reached so far filled in.
            jsonObject = new JSONObject(Util.toJsonString(response));
            if (requestCode == Constants.CODES.GET_GRIEVANCE_DETAILS) {
                parseGrievanceDetails(jsonObject);
                setGrievanceDetails();
            } else if (requestCode == Constants.CODES.POST_GRIEVANCE_FEEDBACK) {
                // The feedback post counts as acknowledged only when the reply has a "success"
                // key; otherwise nothing is shown.
                if (jsonObject.has("success")) {
                    showToast(getString(R.string.text_feedback_acknowledgement_successfully));
                }
            }

        } catch (JSONException e) {
            // A JSON error is only logged, so the user sees no message; other exceptions are
            // logged and also shown as a generic error toast.
            Crashlytics.logException(new Exception(e));
        } catch (Exception e) {
            Crashlytics.logException(new Exception(e));
            showToast(getString(R.string.text_generic_issue));
        }
    }

    /**
     * Builds a location string from the village and mandal translations through
     * Util.getLocaleText, so it must run after parseGrievanceDetails has set mVillage and its
     * mandal, or it throws NullPointerException.
     */
    private void setGrievanceDetails() {
        String location = getString(R.string.text_at) + " " + Util.getLocaleText(this, mVillage.getTranslation()) + ", " + Util.getLocaleText(this, mVillage.getMandal().getTranslation()) + " " + getString(R.string.text_mandal);
    }

    @Override
    public void onError(int responseCode, Response<Object> error, int requestCode) {
        hideProgressBar();
    }

    @Override
    public void onFailure(Throwable throwable, int requestCode) {
        hideProgressBar();
        // Shows the raw exception message from the failed call.
        showToast(throwable.getMessage());
    }

    /**
     * Fills the screen in the order the reply's keys are read: status, message, feedback,
     * grievance types, category, village and mandal, header, updates, current officer, escalation
     * actions, attachments. It ends with the feedback prompt. A missing required key throws at its
     * step, and the remaining cards stay unfilled.
     */
    private void parseGrievanceDetails(JSONObject jsonObject) throws JSONException {
        mGrievanceID = jsonObject.getInt("id");
        mStatus = jsonObject.getString("status");
        mCardCurrentStatus.setVisibility(View.VISIBLE);
        // The status badge is made visible and coloured by Util from the raw status string before
        // the other sections are parsed.
        mTvCurrentStatus.setText(Util.getCapitalizedStatus(mStatus));
        Util.setStatusBackgroundColor(mTvCurrentStatus, mStatus, this);

        // A "comment" that is absent or JSON null hides the message card.
        if (!jsonObject.isNull("comment")) {
            mGrivanceMessageContainer.setVisibility(View.VISIBLE);
            mGrievanceMessage.setText("\"" + jsonObject.getString("comment") + "\"");
        } else {
            mGrivanceMessageContainer.setVisibility(View.GONE);
        }
        mGrievancePostedDate = jsonObject.getString("created_at");
        mCardFeedback.setVisibility(View.VISIBLE);
        // A JSON null feedback hides the card, and showFeedBack handles only a non-null value;
        // getInt throws if the value is present but not a number.
        if (!jsonObject.isNull("feedback")) {
            mCardFeedback.setVisibility(View.VISIBLE);
            showFeedBack(jsonObject.getInt("feedback"));

        } else {
            mCardFeedback.setVisibility(View.GONE);

        }

        //(1) parsing grievance type array

        JSONArray jsonArrayGrievanceType = jsonObject.getJSONArray("grievance_types");
        // Every grievance type needs an English name, while the Telugu name falls back to the
        // English one when it is absent.
        for (int i = 0; i < jsonArrayGrievanceType.length(); i++) {
            GrievanceType grievanceType = new GrievanceType();
            JSONObject jsonObjectGrievanceType = jsonArrayGrievanceType.getJSONObject(i);
            JSONObject jsonObjectTypeTranslation = jsonObjectGrievanceType.getJSONObject("translation");
            Translation grievanceTypeTranslation = new Translation();
            grievanceTypeTranslation.setEn(jsonObjectTypeTranslation.getString(Constants.ENGLISH_LANGUAGE_CODE));
            if (jsonObjectTypeTranslation.has(Constants.TELUGU_LANGUAGE_CODE))
                grievanceTypeTranslation.setTe(jsonObjectTypeTranslation.getString(Constants.TELUGU_LANGUAGE_CODE));
            else
                grievanceTypeTranslation.setTe(jsonObjectTypeTranslation.getString(Constants.ENGLISH_LANGUAGE_CODE));
            grievanceType.setTranslation(grievanceTypeTranslation);
            mGrievancesList.add(grievanceType);
        }

        showGrievancesList(mGrievancesList);

        //(2)Parsing Grievance category

        Translation categoryTranslation = new Translation();
        // Unlike the grievance types, the category, village and mandal need both language keys,
        // since getString throws when either is missing.
        JSONObject jsonObjectCategory = jsonObject.getJSONObject("category");
        categoryTranslation.setTe(jsonObjectCategory.getJSONObject("translation").getString(Constants.TELUGU_LANGUAGE_CODE));
        categoryTranslation.setEn(jsonObjectCategory.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));
        mCategory = new PastGrievanceCategoryModel();
        mCategory.setTranslation(categoryTranslation);
        mCategory.setImage(jsonObjectCategory.getString("image"));

        //(3) parsing Grievance village

        mVillage = new Village();
        Translation villageNameTranslation = new Translation();
        JSONObject jsonObjectVillage = jsonObject.getJSONObject("village");
        villageNameTranslation.setTe(jsonObjectVillage.getJSONObject("translation").getString(Constants.TELUGU_LANGUAGE_CODE));
        villageNameTranslation.setEn(jsonObjectVillage.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));
        mVillage.setTranslation(villageNameTranslation);
        JSONObject jsonObjectMandal = jsonObjectVillage.getJSONObject("mandal");

        mMandalModel = new Mandal();
        Translation mandalTranslation = new Translation();
        mandalTranslation.setEn(jsonObjectMandal.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));
        mandalTranslation.setTe(jsonObjectMandal.getJSONObject("translation").getString(Constants.TELUGU_LANGUAGE_CODE));
        mMandalModel.setTranslation(mandalTranslation);

        mVillage.setMandal(mMandalModel);


        // The category image path is appended to the media base URL and large-image cache prefix,
        // and the logo drawable shows until it loads or when it fails.
        Picasso.with(this).load(Constants.BASE_MEDIA_URL + Constants.IMAGE_CACHED_LARGE + mCategory.getImage()).placeholder(ContextCompat.getDrawable(this, R.drawable.ic_telanga_logo)).
                into(mImCategoryImage);

        // Must come after the category, village and mandal models are built, because
        // bindHeaderInfo reads all three.
        bindHeaderInfo();

        //(5)Parsing grievance updates

        JSONArray jsonArrayUpdates = jsonObject.getJSONArray("updates");
        // An empty updates array leaves the updates card in its layout state and the list empty,
        // which also makes the updates click do nothing.
        if (jsonArrayUpdates.length() > 0) {
            mCardUpdatesContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < jsonArrayUpdates.length(); i++) {
                GrievanceUpdatesModel grievanceUpdatesModel = new GrievanceUpdatesModel();
                JSONObject jsonObjectUpdate = jsonArrayUpdates.getJSONObject(i);
                grievanceUpdatesModel.setBody(jsonObjectUpdate.getString("body"));
                grievanceUpdatesModel.setHeading(jsonObjectUpdate.getString("heading"));
                grievanceUpdatesModel.setCreatedAt(jsonObjectUpdate.getString("created_at"));
                mUpdatesModelArrayList.add(grievanceUpdatesModel);
            }

            // The first element of the array fills the summary card, while the full list goes to
            // the updates screen on click.
            mTvUpdateHeader.setText(jsonArrayUpdates.getJSONObject(0).getString("heading"));
            mTvUpdateBody.setText(jsonArrayUpdates.getJSONObject(0).getString("body"));
            mTvUpdatePostedDate.setText(Util.geFormattedTime(jsonArrayUpdates.getJSONObject(0).getString("created_at")));
        }


        // The officer card and its click listener exist only when "current_escalation" is present;
        // the name and designation are kept in fields for the officer details screen.
        if (jsonObject.has("current_escalation")) {
            JSONObject jsonObjectCurrentEscalation = jsonObject.getJSONObject("current_escalation");
            mCardOfficerDetails.setVisibility(View.VISIBLE);
            mCardOfficerDetails.setOnClickListener(this);
            mOfficerDesignation = jsonObjectCurrentEscalation.getString("officer_designation");
            mOfficerName = jsonObjectCurrentEscalation.getString("officer_name");
            mTvOfficerDesignation.setText(" " + jsonObjectCurrentEscalation.getString("officer_designation"));
            mTvOfficerName.setText(jsonObjectCurrentEscalation.getString("officer_name"));
            if (jsonObjectCurrentEscalation.has("officer_rating") && !jsonObjectCurrentEscalation.isNull("officer_rating"))
                mOfficerRating = Integer.toString(jsonObjectCurrentEscalation.getInt("officer_rating"));

            // With an avatar the photo URL is built from the media base and uploads prefix and
            // kept for the details screen; without one the profile drawable is loaded through the
            // same circle transform so both cases look alike.
            if (jsonObjectCurrentEscalation.has("avatar")) {
                mOfficerDisplayPictureURL = Constants.BASE_MEDIA_URL + Constants.UPDLOADS_PHOTOS + jsonObjectCurrentEscalation.getString("avatar");
                Picasso.with(this).load(Constants.BASE_MEDIA_URL + Constants.UPDLOADS_PHOTOS + jsonObjectCurrentEscalation.getString("avatar")).error(R.drawable.ic_profile_dark).placeholder(R.drawable.ic_profile_dark).transform(new CircleTransform()).into(mImOfficerDP);
            } else
                Picasso.with(this).load(R.drawable.ic_profile_dark).error(R.drawable.ic_profile_dark).placeholder(R.drawable.ic_profile_dark).transform(new CircleTransform()).into(mImOfficerDP);

        } else {
            mCardOfficerDetails.setVisibility(View.GONE);
        }


        JSONArray jsonArrayEscalationsAction = jsonObject.getJSONArray("escalation_actions");
        // Each action becomes an EscalationAction with its officer; a JSON null comment is
        // skipped, so getComment stays unset and setLastAction then hides no text.
        if (jsonArrayEscalationsAction.length() > 0) {
            for (int i = 0; i < jsonArrayEscalationsAction.length(); i++) {
                EscalationAction escalationAction = new EscalationAction();
                if (!jsonArrayEscalationsAction.getJSONObject(i).isNull("comment"))
                    escalationAction.setComment(jsonArrayEscalationsAction.getJSONObject(i).getString("comment"));
                escalationAction.setStatus(jsonArrayEscalationsAction.getJSONObject(i).getString("status"));
                escalationAction.setCreatedAt(jsonArrayEscalationsAction.getJSONObject(i).getString("created_at"));

                // Each action resets the attachment card, so its final visibility follows the last
                // action, while the image and click target come from the last action that had an
                // attachment.
                if (jsonArrayEscalationsAction.getJSONObject(i).has("attachment")) {
                    mCarOfficerAttachment.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(Constants.BASE_MEDIA_URL + Constants.IMAGE_CACHED_THUBNAIL + jsonArrayEscalationsAction.getJSONObject(i).getString("attachment")).error(R.drawable.ic_image).placeholder(R.drawable.ic_image).into(mImAttachmentByOfficer);

                    // The loop index is not effectively final, so this copy lets the lambda
                    // capture the position of this action.
                    int mTempJsonPosition = i;
                    mImAttachmentByOfficer.setOnClickListener(v -> {
                        try {
                            // The preview gets the attachment path, a fixed "photo" type and the
                            // "resized" value, which is read only on click; a missing "resized"
                            // key is logged and nothing opens.
                            startActivity(new Intent(this, AttachmentsPreviewActivity.class)
                                    .putExtra(Constants.MEDIA_URL, jsonArrayEscalationsAction.getJSONObject(mTempJsonPosition).getString("attachment"))
                                    .putExtra(Constants.MEDIA_TYPE,"photo")
                                    .putExtra("resized",jsonArrayEscalationsAction.getJSONObject(mTempJsonPosition).getString("resized")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    });

                } else {
                    mCarOfficerAttachment.setVisibility(View.GONE);
                }

                GrievanceEscalation grievanceEscalation = new GrievanceEscalation();
                JSONObject jsonObjectGrievanceEscalation = jsonArrayEscalationsAction.getJSONObject(i).getJSONObject("grievance_escalation");
                Officer officer = new Officer();
                JSONObject jsonObjectOfficer = jsonObjectGrievanceEscalation.getJSONObject("officer");
                officer.setName(jsonObjectOfficer.getString("name"));
                officer.setDesignation(jsonObjectOfficer.getString("designation"));
                if (jsonObjectOfficer.has("avatar"))
                    officer.setAvatar(jsonObjectOfficer.getString("avatar"));
                else
                    officer.setAvatar("");

                grievanceEscalation.setOfficer(officer);
                escalationAction.setGrievanceEscalation(grievanceEscalation);
                mEscalationActionList.add(escalationAction);

                // Only the last action in the array fills the last-action card. Example: with
                // three actions, i == 2 passes that action's officer, status, comment and date to
                // setLastAction.
                if (i == jsonArrayEscalationsAction.length() - 1) {
                    String officerName = officer.getName();
                    String escalationActionStatus = escalationAction.getStatus();
                    String escalationActionComment = escalationAction.getComment();
                    String escalationCreatedAt = escalationAction.getCreatedAt();
                    setLastAction(officerName, escalationActionStatus, escalationActionComment, escalationCreatedAt);
                }
            }
            // The last-action card is shown only when at least one escalation action exists.
            mCardLastActionContainer.setVisibility(View.VISIBLE);
        }

        JSONArray jsonArrayAttachments = jsonObject.getJSONArray("attachments");

        if (jsonArrayAttachments.length() > 0) {
            // Each attachment becomes a map for the adapter: "file_url" always holds file_name,
            // "file_type" is set only for photo, audio or video (case-insensitive), and only
            // photos carry "resized".
            ArrayList<HashMap<String, String>> mUrlsList = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < jsonArrayAttachments.length(); i++) {
                HashMap<String, String> mUrlsMap = new HashMap<String, String>();

                if ("photo".equalsIgnoreCase(jsonArrayAttachments.getJSONObject(i).getString("file_type"))) {
                    mUrlsMap.put("file_type", "photo");
                    mUrlsMap.put("resized", jsonArrayAttachments.getJSONObject(i).getString("resized"));

                } else if ("audio".equalsIgnoreCase(jsonArrayAttachments.getJSONObject(i).getString("file_type"))) {
                    mUrlsMap.put("file_type", "audio");
                } else if ("video".equalsIgnoreCase(jsonArrayAttachments.getJSONObject(i).getString("file_type"))) {
                    mUrlsMap.put("file_type", "video");
                }
                mUrlsMap.put("file_url", jsonArrayAttachments.getJSONObject(i).getString("file_name"));

                mUrlsList.add(mUrlsMap);
            }

            mGrievancesAttachmentsContainer.setVisibility(View.VISIBLE);

            GrivanceAttachmentsAdapter photoGrievanceAdapter = new GrivanceAttachmentsAdapter(mUrlsList, this);
            // A horizontal list lets several attachments sit side by side in one card.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRcvGrievanceFileTypes.setLayoutManager(layoutManager);
            mRcvGrievanceFileTypes.setAdapter(photoGrievanceAdapter);
        }

        // The prompt appears only for a grievance whose status is "Closed" (in any case) and whose
        // feedback is JSON null.
        if (jsonObject.isNull("feedback") && mStatus.equalsIgnoreCase("Closed")) {
            askForFeedBackOnGrievance();
        }
    }

    /**
     * A value of 2 means not satisfied, matching the dissatisfied button in the dialog; 1 or any
     * other value is shown as satisfied.
     */
    private void showFeedBack(int feedback) {
        if (feedback == 2) {
            mUserFeedBackText.setText(getString(R.string.text_user_not_satisfied));
            mImFeedBackIcon.setColorFilter(ContextCompat.getColor(this, R.color.red));
            mImFeedBackIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_thumb_down));

        } else {
            mUserFeedBackText.setText(getString(R.string.text_user_satisfied));
            mImFeedBackIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
            mImFeedBackIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_thumb_up));
        }
    }

    /**
     * A cancelable dialog without a title: dismissing it posts nothing, and each choice posts its
     * rating and then closes the dialog.
     */
    private void askForFeedBackOnGrievance() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_user_feedback);

        LinearLayout layoutSatisfied = dialog.findViewById(R.id.id_layout_satisfied);
        LinearLayout layoutDissatisfied = dialog.findViewById(R.id.id_layout_dissatisfied);

        layoutDissatisfied.setOnClickListener(view -> {
            postFeedBack(2);
            dialog.dismiss();
        });
        layoutSatisfied.setOnClickListener(view -> {
            postFeedBack(1);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * The satisfaction value (1 or 2) is sent with request code 110. Unlike the details request,
     * the user id is parsed to an int here, so a non-numeric stored id throws
     * NumberFormatException.
     */
    private void postFeedBack(int satisfaction) {
        showProgressBar();
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        PostFeedBack postFeedBack = new PostFeedBack();
        postFeedBack.setFeedback(satisfaction);
        ApiHelper.execute(apiService.posFeedBack(postFeedBack, mGrievanceID, Integer.parseInt(SharedPreferenceHelper.getInstance(this).getUserId()), Util.getTrackingInfo(this)), this, Constants.CODES.POST_GRIEVANCE_FEEDBACK);
    }

    /**
     * Builds "<officer> marked status as: <Status>", capitalising the first letter of the status
     * and bolding it. Both language branches build this same English sentence.
     */
    private void setLastAction(String officerName, String escalationActionStatus, String escalationActionComment, String escalationCreatedAt) {

        String langPref = SharedPreferenceHelper.getInstance(this).getSelectedLangSelection();
        if (langPref.equalsIgnoreCase(Constants.TELUGU_LANGUAGE_CODE)) {

            // substring(0, 1) throws for an empty status, which reaches the general catch in
            // onSuccess and shows the generic error toast.
            String capitalizedStatus = escalationActionStatus.substring(0, 1).toUpperCase() + escalationActionStatus.substring(1);
            SpannableStringBuilder statusText = new SpannableStringBuilder(officerName + " marked status as: " + capitalizedStatus);
            // 19 is the length of " marked status as: ", so the bold span starts right after it.
            // Example: for officer "Ravi" and status "closed", the span covers "Closed" from index
            // 23 to the end.
            statusText.setSpan(new StyleSpan(Typeface.BOLD), officerName.length() + 19, statusText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvActionStatus.setText(statusText);
        } else {

            String capitalizedStatus = escalationActionStatus.substring(0, 1).toUpperCase() + escalationActionStatus.substring(1);
            SpannableStringBuilder statusText = new SpannableStringBuilder(officerName + " marked status as: " + capitalizedStatus);
            statusText.setSpan(new StyleSpan(Typeface.BOLD), officerName.length() + 19, statusText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvActionStatus.setText(statusText);
        }
        // A null comment leaves the comment view as the layout defines it; otherwise it is shown
        // italic and in quotes.
        if (escalationActionComment != null) {
            mTvActionComment.setVisibility(View.VISIBLE);
            mTvActionComment.setTypeface(mTvActionComment.getTypeface(), Typeface.ITALIC);
            mTvActionComment.setText("\"" + escalationActionComment + "\"");

        }
        mTvActionUpdateDate.setText(Util.geFormattedTime(escalationCreatedAt));
    }

    /**
     * The compact toolbar header gets only the number and category, while the expanded float
     * header also gets the village, mandal and posted date. Any language setting other than
     * English takes the Telugu texts.
     */
    private void bindHeaderInfo() {
        String langPref = SharedPreferenceHelper.getInstance(this).getSelectedLangSelection();
        if (langPref.equalsIgnoreCase(Constants.ENGLISH_LANGUAGE_CODE)) {
            toolbarHeader.bindTo("#" + Integer.toString(mGrievanceID),
                    "In Category of " + mCategory.getTranslation().getEn(), null, null);
            floatHeader.bindTo("#" + Integer.toString(mGrievanceID),
                    "In Category of " + mCategory.getTranslation().getEn(), "In " + mVillage.getTranslation().getEn() + " village, " + mMandalModel.getTranslation().getEn() + " Mandal.",
                    getString(R.string.text_posted) + " " + Util.geFormattedTime(mGrievancePostedDate));

        } else {
            // The Telugu texts use the Telugu translations followed by fixed Telugu words written
            // as Unicode escapes.
            toolbarHeader.bindTo("#" + Integer.toString(mGrievanceID), mCategory.getTranslation().getTe() + "  \u0c2a\u0c48 \u0c2a\u0c3f\u0c30\u0c4d\u0c2f\u0c3e\u0c26\u0c41", null, null);
            floatHeader.bindTo("#" + Integer.toString(mGrievanceID), mCategory.getTranslation().getTe() + " \u0c2a\u0c48 \u0c2a\u0c3f\u0c30\u0c4d\u0c2f\u0c3e\u0c26\u0c41",
                    mVillage.getTranslation().getTe() + "\u0c17\u0c4d\u0c30\u0c3e\u0c2e\u0c02, " + mMandalModel.getTranslation().getTe() + " \u0c2e\u0c02\u0c21\u0c32\u0c02.",
                    getString(R.string.text_posted) + " " + Util.geFormattedTime(mGrievancePostedDate));
        }
    }

    /**
     * An empty list leaves the types card hidden, and no adapter is attached.
     */
    private void showGrievancesList(ArrayList<GrievanceType> mGrievancesList) {
        if (mGrievancesList.size() > 0) {
            mGrievancesTypesContainer.setVisibility(View.VISIBLE);
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            mRcvGrievanceTypes.setLayoutManager(manager);
            GrievancesNameItemAdapter adapter = new GrievancesNameItemAdapter(mGrievancesList, this);
            mRcvGrievanceTypes.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        final int viewID = view.getId();

        // The updates and action screens open only when their lists have entries, so a click on an
        // empty card does nothing.
        if (viewID == R.id.id_more_updates || viewID== R.id.id_grievance_updates_container) {
            if(mUpdatesModelArrayList.size()>0)
            startActivity(new Intent(this,GrievanceUpdatesAcitivity.class)
            .putExtra(Constants.GRIEVANCE_UPDATES,mUpdatesModelArrayList));
        } else if (viewID == R.id.id_card_last_action) {
            if (mEscalationActionList.size() > 0)
                startActivity(new Intent(this, GrievanceActionsActivity.class)
                        .putExtra(Constants.GRIEVANCE_ACTION, mEscalationActionList));
        } else if (viewID == R.id.id_card_officer_details) {
            // The officer card is clickable only when a current escalation was parsed, so these
            // fields are set whenever this branch runs.
            startActivity(new Intent(this, OfficerDetailsActivity.class)
                    .putExtra(Constants.OFFICER_NAME, mOfficerName)
                    .putExtra(Constants.OFFICER_DESIGNATION, mOfficerDesignation)
                    .putExtra(Constants.OFFICER_AVATAR, mOfficerDisplayPictureURL)
                    .putExtra("officer_satisfactory_percentage", mOfficerRating));
        }
    }
}
