/*
 * Shows one grievance's full details on a screen with a collapsing header, and lets its owner rate
 * the outcome once the grievance is closed. onCreate reads the grievance id and user id from the
 * launching intent and requests the details with request code 205. onSuccess hands the JSON to
 * parseGrievanceDetails, which fills the cards, headers, lists and officer fields as it parses.
 * onClick later reads those lists and officer fields to open the updates, actions and officer
 * screens. When a closed grievance of the logged-in user has no feedback, a dialog posts the
 * rating with request code 110, and onSuccess acknowledges it.
 */
package com.calvovan.features.feed;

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
import com.calvovan.features.past_grievances.activities.GrievanceActionsActivity;
import com.calvovan.features.past_grievances.activities.GrievanceUpdatesAcitivity;
import com.calvovan.features.past_grievances.activities.OfficerDetailsActivity;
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

/**
 * One instance serves as the click listener, the app-bar offset listener and the REST callback for
 * both requests, and the request code tells the two replies apart.
 */
public class FeedGrievanceDetailActivity extends BaseActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, RestClientCallBack {

    private PastGrievanceCategoryModel mCategory;
    private Toolbar toolbar;
    private HeaderView toolbarHeader;
    private HeaderView floatHeader;
    private ImageView mImCategoryImage;
    private TextView mGrievanceMessage;
    private RecyclerView mRcvGrievanceTypes;
    private RecyclerView mRcvGrievanceFileTypes;
    private Village mVillage;
    private Mandal mMandalModel;
    private ImageView mImFeedBackIcon;
    private TextView mUserFeedBackText;
    private CardView mGrievancesTypesContainer;
    private CardView mGrievancesAttachmentsContainer;
    private CardView mGrivanceMessageContainer;
    private CardView mCardUpdatesContainer;
    private LinearLayout mLayoutMoreUpdates;
    private CardView mCardCurrentStatus;
    private CardView mCardLastActionContainer;
    private TextView mTvUpdateHeader;
    private TextView mTvUpdateBody;
    private TextView mTvUpdatePostedDate;
    private TextView mTvCurrentStatus;
    private TextView mTvActionStatus;
    private TextView mTvActionComment;
    private TextView mTvActionUpdateDate;
    /**
     * Read from the intent first, then replaced by the "id" in the response, so the header and the
     * feedback post use the server's value.
     */
    private int mGrievanceID;
    /**
     * Id of the logged-in user, taken from stored preferences; it is compared with mUserID, the
     * grievance's user from the intent, to decide whether the feedback prompt may appear.
     */
    private String mLoggedInUSerId;
    private String mGrievancePostedDate;
    private CardView mCardFeedback;
    /**
     * These lists are created empty in init and filled while parsing; onClick passes them as
     * extras to the list screens and does nothing while they are still empty.
     */
    private ArrayList<GrievanceType> mGrievancesList;
    private ArrayList<GrievanceUpdatesModel> mUpdatesModelArrayList;
    private ArrayList<EscalationAction> mEscalationActionList;
    /**
     * Stays empty until a response is parsed, so the feedback check cannot match "Closed" before
     * then.
     */
    private String mStatus="";
    private String mAudioURL ="";
    private ImageView mImAttachmentByOfficer;
    private CardView mCarOfficerAttachment;
    private CardView mCardOfficerDetails;
    private ImageView mImOfficerDP;
    private TextView mTvOfficerName;
    private TextView mTvOfficerDesignation;
    private String mOfficerDesignation;
    private String mOfficerName;
    /**
     * Tracks whether the toolbar header is hidden; because it starts false, the first offset
     * callback below full collapse hides the header.
     */
    private boolean isHideToolbarView = false;
    /**
     * Stays empty when the escalation has no avatar, and is passed unchanged to the officer
     * screen.
     */
    private String mOfficerDisplayPictureURL="";
    /**
     * Default that is used when the escalation has no rating or a null one; it is sent to the
     * officer screen as a percentage string.
     */
    private String mOfficerRating="100";

    private String mUserID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the lists must exist before a response is parsed, the views must be
        // bound before parsing writes to them, and the ids must be read before the request uses
        // them. Any exception during setup is logged and shown as a generic toast instead of
        // crashing the screen.
        try {
            init();
            findViews();
            getUserRelatedData();
            if (isFinishing()) return;
            getGrievanceDetails();
            addClickListner();
        }catch (Exception exception){
            exception.printStackTrace();
            Crashlytics.logException(exception);
            showToast(getResources().getString(R.string.text_generic_issue));
        }
    }

    /**
     * Both extras must be present, otherwise a generic message is shown and the activity finishes.
     * USER_ID arrives as an int and is kept as its decimal string, so 42 becomes "42", the form
     * used by the API call and the feedback check.
     */
    private void getUserRelatedData() {
        if(getIntent().hasExtra(Constants.GRIEVANCES_ID_KEY) && getIntent().hasExtra(Constants.USER_ID)){
            mGrievanceID = getIntent().getExtras().getInt(Constants.GRIEVANCES_ID_KEY);
            mUserID = Integer.toString(getIntent().getExtras().getInt(Constants.USER_ID));
        }else {
            showToast(getResources().getString(R.string.text_generic_issue));
            finish();
        }
    }

    /**
     * Only the updates and last-action targets are wired here; the officer card gets its listener
     * during parsing, once an escalation is present. Clicks that arrive before the data do
     * nothing, because onClick checks that the lists are non-empty.
     */
    private void addClickListner() {
        mLayoutMoreUpdates.setOnClickListener(this);
        mCardUpdatesContainer.setOnClickListener(this);
        mCardLastActionContainer.setOnClickListener(this);
    }

    private void init() {
        mGrievancesList = new ArrayList<>();
        mUpdatesModelArrayList= new ArrayList<>();
        mEscalationActionList = new ArrayList<>();
        mLoggedInUSerId =SharedPreferenceHelper.getInstance(this).getUserId();
    }

    /**
     * The progress bar stays up until one of the three callbacks hides it. Request code 205 tells
     * onSuccess to parse the reply as grievance details.
     */
    private void getGrievanceDetails() {
        showProgressBar();
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        ApiHelper.execute(apiService.getGrievanceDetails(mUserID, mGrievanceID,Util.getTrackingInfo(this)), this, Constants.CODES.GET_GRIEVANCE_DETAILS);

    }

    /**
     * Binds every view that parsing writes to, so it must run before any response arrives. It also
     * installs the toolbar as the action bar with an up arrow and no title, and registers this
     * activity for app-bar offset changes.
     */
    @SuppressLint("SetTextI18n")
    private void findViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarHeader = (HeaderView) findViewById(R.id.toolbar_header_view);
        floatHeader = (HeaderView) findViewById(R.id.float_header_view);
        mGrievancesTypesContainer =findViewById(R.id.id_grievance_types_container);
        mGrievancesAttachmentsContainer = findViewById(R.id.id_grievance_attachments_container);
        mGrivanceMessageContainer =  findViewById(R.id.id_grievance_message_container);
        mCardUpdatesContainer = findViewById(R.id.id_grievance_updates_container);
        mLayoutMoreUpdates = findViewById(R.id.id_more_updates);
        mCardCurrentStatus = findViewById(R.id.id_card_current_status);
        mCardLastActionContainer = findViewById(R.id.id_card_last_action);
        mTvCurrentStatus = findViewById(R.id.id_tv_current_status);
        mTvUpdateHeader = findViewById(R.id.id_tv_update_header);
        mTvUpdateBody =  findViewById(R.id.id_tv_update_body);
        mTvUpdatePostedDate = findViewById(R.id.id_tv_created_date);
        mTvActionStatus =findViewById(R.id.id_tv_action_status);
        mTvActionComment = findViewById(R.id.id_tv_action_comment);
        mTvActionUpdateDate = findViewById(R.id.id_tv_action_updated_date);
        mCardFeedback =findViewById(R.id.id_card_feedback);
        mUserFeedBackText = findViewById(R.id.id_tv_user_feedback_text);
        mImFeedBackIcon = findViewById(R.id.id_im_feedback_icon);
        mImAttachmentByOfficer= findViewById(R.id.id_im_officer_attachment);
        mCarOfficerAttachment= findViewById(R.id.id_grievance_officer_attachment_container);
        mCardOfficerDetails = findViewById(R.id.id_card_officer_details);
        mImOfficerDP = findViewById(R.id.id_im_manager);
        mTvOfficerName =  findViewById(R.id.id_tv_manager_name);
        mTvOfficerDesignation = findViewById(R.id.id_tv_manager_designation);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(this);


        mImCategoryImage = findViewById(R.id.id_im_department_image);
        mGrievanceMessage = findViewById(R.id.id_tv_grievance_message);
        // Keeps the current font family and only changes its style to bold italic.
        mGrievanceMessage.setTypeface(mGrievanceMessage.getTypeface(), Typeface.BOLD_ITALIC);
        mRcvGrievanceTypes = findViewById(R.id.id_rcv_grievance_types);
        mRcvGrievanceFileTypes = findViewById(R.id.id_rcv_file_types);

        // Lets a long grievance comment scroll inside its own TextView.
        mGrievanceMessage.setMovementMethod(new ScrollingMovementMethod());
        findProgressBar();
    }

    @Override
    protected int getContentView(){
        return R.layout.activity_grievance_detail;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // Turns the offset into a collapse fraction: with a scroll range of 300 px, an offset of
        // -300 gives 1.0 (fully collapsed) and -150 gives 0.5. The flag ensures the visibility
        // changes only when the bar crosses full collapse, not on every scroll event.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / (float) maxScroll;

        // The toolbar header is shown only while the app bar is fully collapsed
        if (percentage == 1f && isHideToolbarView) {
            toolbarHeader.setVisibility(View.VISIBLE);
            isHideToolbarView = !isHideToolbarView;
        } else if (percentage < 1f && !isHideToolbarView) {
            toolbarHeader.setVisibility(View.GONE);
            isHideToolbarView = !isHideToolbarView;
        }
    }

    @Override
    protected void configureToolbar() {
        // Repeats the action-bar setup from findViews, but also works with a layout that has no
        // toolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onSuccess(int responseCode, Response<Object> reponse, int requestCode) {
        // The progress bar is hidden first so that it clears even when parsing fails. Code 205
        // carries the grievance details; code 110 is the feedback post, which is acknowledged only
        // when the reply has a "success" key. A JSONException is only logged, and whatever was
        // already filled stays on screen; any other exception also shows a generic toast.
        hideProgressBar();
        try {
            JSONObject jsonObject = new JSONObject(Util.toJsonString(reponse));
            if(requestCode==Constants.CODES.GET_GRIEVANCE_DETAILS) {
                parseGrievanceDetails(jsonObject);
                setGrievanceDetails();
            } else if(requestCode == Constants.CODES.POST_GRIEVANCE_FEEDBACK){
                if(jsonObject.has("success")){
                    showToast(getString(R.string.text_feedback_acknowledgement_successfully));
                }
            }
        } catch (JSONException e) {
            Crashlytics.logException(new Exception(e));
        }catch (Exception exception){
            Crashlytics.logException(new Exception(exception));
            showToast(getString(R.string.text_generic_issue));
        }
    }


    private void setGrievanceDetails() {
        String address        = getString(R.string.text_at) +" "+ Util.getLocaleText(this, mVillage.getTranslation()) + ", " + Util.getLocaleText(this, mVillage.getMandal().getTranslation()) + " " + getString(R.string.text_mandal);
    }

    @Override
    public void onError(int responseCode, Response<Object> error, int requestCode) {
        // A server error reply only ends the progress indicator, and nothing is shown to the user.
        hideProgressBar();
    }

    @Override
    public void onFailure(Throwable throwable, int requestCode) {
        // A transport failure shows the throwable's own message as a toast.
        hideProgressBar();
        showToast(throwable.getMessage());
    }


    /**
     * Parses and binds in one pass, so the order matters. Each getX call throws JSONException when
     * its key is missing, which stops parsing at that point and leaves later cards at their layout
     * visibility. Keys read with getX are required; "comment", "feedback", "current_escalation",
     * "avatar", "attachment" and the Telugu type names are optional.
     */
    private void parseGrievanceDetails(JSONObject jsonObject) throws JSONException {

        mGrievanceID = jsonObject.getInt("id");
        mStatus= jsonObject.getString("status");
        mCardCurrentStatus.setVisibility(View.VISIBLE);
        mTvCurrentStatus.setText(Util.getCapitalizedStatus(mStatus));
        Util.setStatusBackgroundColor(mTvCurrentStatus,mStatus, this);

        // A present, non-null comment is shown wrapped in double quotes, so the text pipe broken
        // is displayed as "pipe broken".
        if(!jsonObject.isNull("comment")){
            mGrivanceMessageContainer.setVisibility(View.VISIBLE);
            mGrievanceMessage.setText("\""+jsonObject.getString("comment")+"\"");
        }
        else {
            mGrivanceMessageContainer.setVisibility(View.GONE);
        }

        // Kept for the posted time in the header; bindHeaderInfo formats it.
        mGrievancePostedDate = jsonObject.getString("created_at");

        // isNull is true both for a missing key and for a JSON null, so either case hides the
        // feedback card.
        if (!jsonObject.isNull("feedback")) {
            mCardFeedback.setVisibility(View.VISIBLE);
            showFeedBack(jsonObject.getInt("feedback"));
        }else{
            mCardFeedback.setVisibility(View.GONE);
        }

        JSONArray jsonArrayGrievanceType = jsonObject.getJSONArray("grievance_types");

        for (int i = 0; i < jsonArrayGrievanceType.length(); i++) {
            GrievanceType grievanceType = new GrievanceType();
            final JSONObject jsonObjectGrievanceType = jsonArrayGrievanceType.getJSONObject(i);
            final JSONObject jsonObjectTypeTranslation = jsonObjectGrievanceType.getJSONObject("translation");
            Translation grievanceTypeTranslation = new Translation();
            grievanceTypeTranslation.setEn(jsonObjectTypeTranslation.getString(Constants.ENGLISH_LANGUAGE_CODE));
            // Every grievance type needs an English name. A missing Telugu name falls back to the
            // English one, so both languages always have text.
            if (jsonObjectTypeTranslation.has(Constants.TELUGU_LANGUAGE_CODE)) {
                grievanceTypeTranslation.setTe(jsonObjectTypeTranslation.getString(Constants.TELUGU_LANGUAGE_CODE));
            } else {
                grievanceTypeTranslation.setTe(jsonObjectTypeTranslation.getString(Constants.ENGLISH_LANGUAGE_CODE));
            }
            grievanceType.setTranslation(grievanceTypeTranslation);
            mGrievancesList.add(grievanceType);
        }

        showGrievancesList(mGrievancesList);

        Translation categoryTranslation = new Translation();
        JSONObject jsonObjectCategory = jsonObject.getJSONObject("category");
        // Unlike the grievance types, the category, village and mandal must carry both language
        // codes, or parsing stops here.
        categoryTranslation.setTe(jsonObjectCategory.getJSONObject("translation").getString(Constants.TELUGU_LANGUAGE_CODE));
        categoryTranslation.setEn(jsonObjectCategory.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));
        mCategory = new PastGrievanceCategoryModel();
        mCategory.setTranslation(categoryTranslation);
        mCategory.setImage(jsonObjectCategory.getString("image"));

        mVillage = new Village();
        Translation villageNameTranslation = new Translation();
        JSONObject jsonObjectVillage = jsonObject.getJSONObject("village");
        villageNameTranslation.setTe(jsonObjectVillage.getJSONObject("translation").getString(Constants.TELUGU_LANGUAGE_CODE));
        villageNameTranslation.setEn(jsonObjectVillage.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));
        mVillage.setTranslation(villageNameTranslation);

        final JSONObject jsonObjectMandal = jsonObjectVillage.getJSONObject("mandal");
        mMandalModel = new Mandal();
        Translation mandalTranslation = new Translation();
        mandalTranslation.setEn(jsonObjectMandal.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));
        mandalTranslation.setTe(jsonObjectMandal.getJSONObject("translation").getString(Constants.TELUGU_LANGUAGE_CODE));
        mMandalModel.setTranslation(mandalTranslation);
        mVillage.setMandal(mMandalModel);

        // The category image loads from the large cached path, and the logo shows until it
        // arrives.
        Picasso.with(this).load(Constants.BASE_MEDIA_URL + Constants.IMAGE_CACHED_LARGE + mCategory.getImage()).placeholder(ContextCompat.getDrawable(this, R.drawable.ic_telanga_logo)).into(mImCategoryImage);
        // Runs only after mCategory, mVillage and mMandalModel are built, because the headers read
        // all three.
        bindHeaderInfo();

            // The first update fills the summary card, and all updates are kept for the full list
            // screen. An empty array leaves the updates card at its layout visibility.
            JSONArray jsonArrayUpdates = jsonObject.getJSONArray("updates");
            if (jsonArrayUpdates.length() > 0) {
                mCardUpdatesContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArrayUpdates.length(); i++) {
                    GrievanceUpdatesModel grievanceUpdatesModel = new GrievanceUpdatesModel();
                    final JSONObject jsonObjectUpdate = jsonArrayUpdates.getJSONObject(i);
                    grievanceUpdatesModel.setBody(jsonObjectUpdate.getString("body"));
                    grievanceUpdatesModel.setHeading(jsonObjectUpdate.getString("heading"));
                    grievanceUpdatesModel.setCreatedAt(jsonObjectUpdate.getString("created_at"));
                    mUpdatesModelArrayList.add(grievanceUpdatesModel);
                }
                mTvUpdateHeader.setText(jsonArrayUpdates.getJSONObject(0).getString("heading"));
                mTvUpdateBody.setText(jsonArrayUpdates.getJSONObject(0).getString("body"));
                mTvUpdatePostedDate.setText(Util.geFormattedTime(jsonArrayUpdates.getJSONObject(0).getString("created_at")));

            }


            // The current escalation supplies the officer card and the extras for the officer
            // screen. The card's click listener is registered only here, so the card cannot be
            // tapped without escalation data.
            if (jsonObject.has("current_escalation")) {
                JSONObject jsonObjectCurrentEscalation = jsonObject.getJSONObject("current_escalation");
                mCardOfficerDetails.setVisibility(View.VISIBLE);
                mCardOfficerDetails.setOnClickListener(this);
                mOfficerDesignation = jsonObjectCurrentEscalation.getString("officer_designation");
                mOfficerName = jsonObjectCurrentEscalation.getString("officer_name");
                mTvOfficerDesignation.setText(" " + jsonObjectCurrentEscalation.getString("officer_designation"));
                mTvOfficerName.setText(jsonObjectCurrentEscalation.getString("officer_name"));

                // The rating is taken only when it is present and not null, so 85 becomes "85";
                // otherwise the "100" default stays.
                if(jsonObjectCurrentEscalation.has("officer_rating")&&!jsonObjectCurrentEscalation.isNull("officer_rating")){
                    mOfficerRating = Integer.toString(jsonObjectCurrentEscalation.getInt("officer_rating"));
                }

                // With an avatar, the full URL is kept for the officer screen and the image loads
                // as a circle, with the profile drawable on error. Without an avatar, that
                // drawable itself loads through the same circle transform.
                if (!jsonObjectCurrentEscalation.isNull("avatar")) {
                    mOfficerDisplayPictureURL = Constants.BASE_MEDIA_URL + Constants.UPDLOADS_PHOTOS + jsonObjectCurrentEscalation.getString("avatar");
                    Picasso.with(this).load(Constants.BASE_MEDIA_URL + Constants.UPDLOADS_PHOTOS + jsonObjectCurrentEscalation.getString("avatar")).error(R.drawable.ic_profile_dark).placeholder(R.drawable.ic_profile_dark).transform(new CircleTransform()).into(mImOfficerDP);

                } else {
                    Picasso.with(this).load(R.drawable.ic_profile_dark).error(R.drawable.ic_profile_dark).placeholder(R.drawable.ic_profile_dark).transform(new CircleTransform()).into(mImOfficerDP);

                }
            } else {
                mCardOfficerDetails.setVisibility(View.GONE);
            }

        // Each action is modelled together with its officer and kept for the actions screen. The
        // attachment visibility and image listener are set for each action in turn, so the last
        // action in the array decides the final state of the attachment card.
        final JSONArray jsonArrayEscalationsAction = jsonObject.getJSONArray("escalation_actions");
        if (jsonArrayEscalationsAction.length() > 0) {
            for (int i = 0; i < jsonArrayEscalationsAction.length(); i++) {
                EscalationAction escalationAction = new EscalationAction();
                if (!jsonArrayEscalationsAction.getJSONObject(i).isNull("comment")) {
                    escalationAction.setComment(jsonArrayEscalationsAction.getJSONObject(i).getString("comment"));
                }

                escalationAction.setStatus(jsonArrayEscalationsAction.getJSONObject(i).getString("status"));
                escalationAction.setCreatedAt(jsonArrayEscalationsAction.getJSONObject(i).getString("created_at"));
                if (jsonArrayEscalationsAction.getJSONObject(i).has("attachment")) {
                    mCarOfficerAttachment.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(Constants.BASE_MEDIA_URL + Constants.IMAGE_CACHED_THUBNAIL + jsonArrayEscalationsAction.getJSONObject(i).getString("attachment")).error(R.drawable.ic_image).placeholder(R.drawable.ic_image).into(mImAttachmentByOfficer);
                    // The loop index is copied into an effectively final local so the lambda can
                    // capture it. The "resized" value is read only when the image is tapped; if it
                    // is missing, the error is logged instead of opening the preview.
                    int mTempJsonPosition = i;
                    mImAttachmentByOfficer.setOnClickListener(view -> {
                        try {
                            startActivity(new Intent(FeedGrievanceDetailActivity.this, AttachmentsPreviewActivity.class).putExtra(Constants.MEDIA_URL, jsonArrayEscalationsAction.getJSONObject(mTempJsonPosition).getString("attachment")).putExtra(Constants.MEDIA_TYPE, "photo").putExtra("resized", jsonArrayEscalationsAction.getJSONObject(mTempJsonPosition).getString("resized")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    });
                } else {
                    mCarOfficerAttachment.setVisibility(View.GONE);
                }

                GrievanceEscalation grievanceEscalation = new GrievanceEscalation();
                // Every action must nest an officer with a name and a designation under
                // grievance_escalation.
                JSONObject jsonObjectGrievanceEscalation = jsonArrayEscalationsAction.getJSONObject(i).getJSONObject("grievance_escalation");
                Officer officer = new Officer();
                JSONObject jsonObjectOfficer = jsonObjectGrievanceEscalation.getJSONObject("officer");
                officer.setName(jsonObjectOfficer.getString("name"));
                officer.setDesignation(jsonObjectOfficer.getString("designation"));

                // A missing officer avatar is stored as an empty string.
                if(jsonObjectOfficer.has("avatar")){
                    officer.setAvatar(jsonObjectOfficer.getString("avatar"));
                }else {
                    officer.setAvatar("");
                }

                grievanceEscalation.setOfficer(officer);
                escalationAction.setGrievanceEscalation(grievanceEscalation);
                mEscalationActionList.add(escalationAction);
                // The last escalation action is shown as the latest action
                if(i==jsonArrayEscalationsAction.length()-1) {
                    String officerName = officer.getName();
                    String escalationActionStatus = escalationAction.getStatus();
                    String escalationActionComment = escalationAction.getComment();
                    String escalationCreatedAt = escalationAction.getCreatedAt();
                    setLastAction(officerName, escalationActionStatus, escalationActionComment, escalationCreatedAt);
                }
        }
            // Reached only when at least one action exists, so the last-action card stays at its
            // layout visibility for an empty array.
            mCardLastActionContainer.setVisibility(View.VISIBLE);
        }

        // Each attachment becomes a map holding its type and its file name under "file_url".
        // Photos also carry their "resized" value, and an unrecognised type gets only "file_url".
        JSONArray jsonArrayAttachments = jsonObject.getJSONArray("attachments");

        if (jsonArrayAttachments.length() > 0) {
            ArrayList<HashMap<String,String>> mUrlsList = new ArrayList<>();
            for (int i = 0; i < jsonArrayAttachments.length(); i++) {
                final HashMap<String,String> mUrlsMap = new HashMap<>();
                if ("photo".equalsIgnoreCase(jsonArrayAttachments.getJSONObject(i).getString("file_type"))) {
                    mUrlsMap.put("file_type", "photo");
                    mUrlsMap.put("resized", jsonArrayAttachments.getJSONObject(i).getString("resized"));
                }else if ("audio".equalsIgnoreCase(jsonArrayAttachments.getJSONObject(i).getString("file_type"))) {
                    mUrlsMap.put("file_type", "audio");
                }else if ("video".equalsIgnoreCase(jsonArrayAttachments.getJSONObject(i).getString("file_type"))) {
                    mUrlsMap.put("file_type", "video");
                }
                mUrlsMap.put("file_url", jsonArrayAttachments.getJSONObject(i).getString("file_name"));
                mUrlsList.add(mUrlsMap);
            }

            mGrievancesAttachmentsContainer.setVisibility(View.VISIBLE);
            final GrivanceAttachmentsAdapter photoGrievanceAdapter = new GrivanceAttachmentsAdapter(mUrlsList, this);
            // The attachments scroll sideways.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRcvGrievanceFileTypes.setLayoutManager(layoutManager);
            mRcvGrievanceFileTypes.setAdapter(photoGrievanceAdapter);
        }

        // The prompt appears only for a closed grievance without feedback that belongs to the
        // logged-in user. The ids are compared as strings, such as "42" against "42", and the
        // status match ignores case.
        if(jsonObject.isNull("feedback") && mLoggedInUSerId.equalsIgnoreCase(mUserID) && mStatus.equalsIgnoreCase("Closed")){
            askForFeedBackOnGrievance();
        }
    }

    /**
     * Feedback code 2 means not satisfied and shows a red thumb down. Any other value, including
     * 1, counts as satisfied and shows a thumb up in the primary color.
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
     * A cancelable dialog with no title whose two choices post 2 for dissatisfied and 1 for
     * satisfied, the same codes that showFeedBack reads. Each choice starts the post and then
     * dismisses the dialog.
     */
    private void askForFeedBackOnGrievance() {
        final Dialog dialog = new Dialog(this);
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
     * Uses request code 110, so onSuccess treats the reply as a feedback acknowledgement. The
     * dialog that calls this is shown only when the stored id equals mUserID, which was built from
     * an int, so parseInt always receives a numeric string.
     */
    private void postFeedBack(int satisfaction) {
        showProgressBar();
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);

        PostFeedBack postFeedBack = new PostFeedBack();
        postFeedBack.setFeedback(satisfaction);
        ApiHelper.execute(apiService.posFeedBack(postFeedBack, mGrievanceID, Integer.parseInt(SharedPreferenceHelper.getInstance(this).getUserId()),Util.getTrackingInfo(this)), this, Constants.CODES.POST_GRIEVANCE_FEEDBACK);
    }

    private void setLastAction(String officerName, String escalationActionStatus, String escalationActionComment, String escalationCreatedAt) {
        String langPref;

        langPref = SharedPreferenceHelper.getInstance(this).getSelectedLangSelection();
        if (langPref.equalsIgnoreCase(Constants.TELUGU_LANGUAGE_CODE)) {

            // The status must be non-empty, because substring(0, 1) throws on an empty string;
            // "closed" becomes "Closed". The bold style starts just after the fixed prefix: "
            // marked status as: " is 19 characters long, so for a 4-character officer name the
            // bold runs from index 23 to the end.
            String capitalizedStatus = escalationActionStatus.substring(0, 1).toUpperCase() + escalationActionStatus.substring(1);
            SpannableStringBuilder statusText = new SpannableStringBuilder(officerName + " marked status as: " + capitalizedStatus);
            statusText.setSpan(new StyleSpan(Typeface.BOLD), officerName.length() + 19, statusText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvActionStatus.setText(statusText);


        } else {

            String capitalizedStatus = escalationActionStatus.substring(0, 1).toUpperCase() + escalationActionStatus.substring(1);
            SpannableStringBuilder statusText = new SpannableStringBuilder(officerName + " marked status as: " + capitalizedStatus);
            statusText.setSpan(new StyleSpan(Typeface.BOLD), officerName.length() + 19, statusText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvActionStatus.setText(statusText);


        }
        // A null comment leaves the comment view at its layout visibility; a non-null one is shown
        // in italics inside quotes.
        if (escalationActionComment != null) {
            mTvActionComment.setVisibility(View.VISIBLE);
            mTvActionComment.setTypeface(mTvActionComment.getTypeface(), Typeface.ITALIC);
            mTvActionComment.setText("\"" + escalationActionComment + "\"");
        }
        // Util formats the raw created_at value for display.
        mTvActionUpdateDate.setText(Util.geFormattedTime(escalationCreatedAt));
    }

    private void bindHeaderInfo() {
        String langPref;

        langPref = SharedPreferenceHelper.getInstance(this).getSelectedLangSelection();
        // Only the English code selects English text; any other preference gets the Telugu
        // wording. Both headers show "#" plus the grievance id, such as "#1024". The toolbar
        // header gets only the title and category, while the floating header also gets the
        // location and the posted time.
        if (langPref.equalsIgnoreCase(Constants.ENGLISH_LANGUAGE_CODE)) {
            toolbarHeader.bindTo("#" + Integer.toString(mGrievanceID), "In Category of " + mCategory.getTranslation().getEn(), null, null);
            floatHeader.bindTo("#" + Integer.toString(mGrievanceID), "In Category of " + mCategory.getTranslation().getEn(), "In " + mVillage.getTranslation().getEn() + " village, " + mMandalModel.getTranslation().getEn() + " Mandal.", getString(R.string.text_posted) + " " + Util.geFormattedTime(mGrievancePostedDate));
        } else {
            toolbarHeader.bindTo("#" + Integer.toString(mGrievanceID), mCategory.getTranslation().getTe() + "  పై పిర్యాదు", null, null);
            floatHeader.bindTo("#" + Integer.toString(mGrievanceID), mCategory.getTranslation().getTe() + " పై పిర్యాదు", mVillage.getTranslation().getTe() + "గ్రామం, " + mMandalModel.getTranslation().getTe() + " మండలం.", getString(R.string.text_posted) + " " + Util.geFormattedTime(mGrievancePostedDate));
        }
    }

    private void showGrievancesList(ArrayList<GrievanceType> mGrievancesList) {
        // An empty list leaves the types card at its layout visibility and sets no adapter.
        if (mGrievancesList.size() > 0) {
            mGrievancesTypesContainer.setVisibility(View.VISIBLE);
            final LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            mRcvGrievanceTypes.setLayoutManager(manager);
            final GrievancesNameItemAdapter adapter = new GrievancesNameItemAdapter(mGrievancesList, this);
            mRcvGrievanceTypes.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        final int viewID =view.getId();
        // The "more updates" link and the updates card open the same screen. The lists go through
        // the Serializable overload of putExtra, so their element types must be serializable. The
        // officer case needs no check, because its listener is registered only after an escalation
        // was parsed.
        switch (viewID){
            case R.id.id_more_updates:
            case R.id.id_grievance_updates_container:
                if(mUpdatesModelArrayList.size()>0){
                    startActivity(new Intent(this, GrievanceUpdatesAcitivity.class).putExtra(Constants.GRIEVANCE_UPDATES, mUpdatesModelArrayList));
                }
                break;

            case R.id.id_card_last_action:
                if(mEscalationActionList.size()>0){
                    startActivity(new Intent(this, GrievanceActionsActivity.class).putExtra(Constants.GRIEVANCE_ACTION,mEscalationActionList));
                }
                break;

            case R.id.id_card_officer_details:
                startActivity(new Intent(this, OfficerDetailsActivity.class)
                        .putExtra(Constants.OFFICER_NAME, mOfficerName)
                        .putExtra(Constants.OFFICER_DESIGNATION, mOfficerDesignation)
                        .putExtra(Constants.OFFICER_AVATAR, mOfficerDisplayPictureURL)
                        .putExtra("officer_satisfactory_percentage", mOfficerRating)
                );
                break;
        }
    }
}
