/*
 * Shows the details of one past grievance. When its view is created, it reads the grievance id
 * from the arguments and the user id from shared preferences, finds its views, shows a progress
 * dialog and asks the API for the grievance details, with itself as the callback. On success,
 * parseGrievanceDetails reads the JSON reply and fills the number, message, time, type list and
 * attachment list directly. It keeps the status, category and village (with its mandal) in fields,
 * which setGrievanceDetails then reads for the status, department and location text. Errors and
 * failures only close the dialog, and a failure also shows its message.
 */
package com.calvovan.features.past_grievances.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.RestClientCallBack;
import com.calvovan.base.BaseFragment;
import com.calvovan.features.past_grievances.adapter.GrievancesNameItemAdapter;
import com.calvovan.features.past_grievances.adapter.GrivanceAttachmentsAdapter;
import com.calvovan.features.past_grievances.model.Mandal;
import com.calvovan.features.past_grievances.model.PastGrievanceCategoryModel;
import com.calvovan.features.past_grievances.model.Village;
import com.calvovan.model.GrievanceType;
import com.calvovan.model.Translation;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Silences the lint check for fragments with non-default constructors; recreation still works
 * because the int constructor also puts the id into the arguments.
 */
@SuppressLint("ValidFragment")
public class GrievanceDetailFragment extends BaseFragment implements RestClientCallBack {

    private TextView mDepartmentName, mGrievanceLocation, mGrievanceMessage, mGrievanceTime, mGrievanceStatus;
    private TextView mGrievanceNo;
    private View mView;
    private Toolbar toolbar;
    /**
     * mDepartment, mVillage and mMandalModel stay null until parseGrievanceDetails builds them, so
     * setGrievanceDetails must run after it.
     */
    private PastGrievanceCategoryModel mDepartment;
    private Village mVillage;
    private Mandal mMandalModel;
    private String mUserID;
    /**
     * Created in init, appended to by parseGrievanceDetails, and handed as this same list to the
     * type adapter.
     */
    private ArrayList<GrievanceType> mGrievancesList;
    private LinearLayout mLayoutMessageContainer;
    private RecyclerView mRcvGrievanceTypes, mRcvGrievanceFileTypes;
    /**
     * Starts empty so upper-casing in setGrievanceDetails never hits null; the reply's "status"
     * replaces it.
     */
    private String mStatus = "";
    private String mAudioURL = "";
    private int mGrievanceID;

    /**
     * Used by the system when it recreates the fragment; the grievance id comes back from the
     * arguments.
     */
    public GrievanceDetailFragment() {
    }

    /**
     * Stores the id under Constants.GRIEVANCE_ID in the arguments bundle, which the system keeps
     * when it recreates the fragment through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public GrievanceDetailFragment(int grievanceID) {
        // init sets this field again from the arguments, so the bundle holds the value that
        // counts.
        mGrievanceID = grievanceID;
        Bundle arguments = new Bundle();
        arguments.putInt(Constants.GRIEVANCE_ID, grievanceID);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_grievance_detail, container, false);
        // The order matters: init supplies the ids and the empty list, and findViews must fill the
        // view fields before any reply is parsed into them; only then is the request sent.
        init();
        findViews();
        getGrievanceDetails();
        return mView;
    }

    private void init() {
        mGrievancesList = new ArrayList<>();
        // Reads the id the int constructor stored; if the key is absent, Bundle.getInt returns 0.
        mGrievanceID = getArguments().getInt(Constants.GRIEVANCE_ID);
        mUserID = SharedPreferenceHelper.getInstance(getActivity()).getUserId();
    }

    private void getGrievanceDetails() {
        // Each callback path (onSuccess, onError, onFailure) closes this dialog again.
        showProgressDialog(true, getString(R.string.text_fetching_grieavnce_details));
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        // The request code tells the shared callback which call answered; this fragment sends only
        // this request, so its handlers don't check the code.
        ApiHelper.execute(apiService.getGrievanceDetails(mUserID, mGrievanceID, Util.getTrackingInfo(getActivity())), this, Constants.CODES.GET_GRIEVANCE_DETAILS);
    }

    private void findViews() {
        mDepartmentName = mView.findViewById(R.id.id_tv_department_name);
        mGrievanceLocation = mView.findViewById(R.id.id_tv_grievance_location);
        mGrievanceMessage = mView.findViewById(R.id.id_tv_grievance_message);
        mGrievanceTime = mView.findViewById(R.id.id_tv_grievance_time);
        mGrievanceStatus = mView.findViewById(R.id.id_tv_grievance_status);
        mLayoutMessageContainer = mView.findViewById(R.id.id_layout_grievance_msg);
        mGrievanceNo = mView.findViewById(R.id.id_tv_grievance_no);
        mRcvGrievanceTypes = mView.findViewById(R.id.id_rcv_grievance_types);
        mRcvGrievanceFileTypes = mView.findViewById(R.id.id_rcv_file_types);
        // Lets a long comment scroll inside the text view's fixed bounds.
        mGrievanceMessage.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public void onSuccess(int responseCode, Response<Object> reponse, int requestCode) {
        // Closed before parsing so the dialog goes away even when the JSON is malformed.
        showProgressDialog(false, "");
        try {
            // Any missing key or wrong type below throws JSONException, which is logged and told
            // to the user; the views already set before the failing key keep their values and the
            // rest stay as laid out.
            JSONObject jsonObject = new JSONObject(Util.toJsonString(reponse));
            parseGrievanceDetails(jsonObject);
            // Must follow the parse, which creates the mDepartment and mVillage objects this
            // method dereferences.
            setGrievanceDetails();
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Exception(e));
            showToast(getString(R.string.text_generic_issue));
        }
    }

    private void setGrievanceDetails() {
        mDepartmentName.setText(Util.getLocaleText(getActivity(), mDepartment.getTranslation()));
        // For example, a status of "pending" is shown as "PENDING".
        mGrievanceStatus.setText(mStatus.toUpperCase());
        // With village name V and mandal name M, the text is the text_at string, a space, "V, M",
        // a space, then the text_mandal string.
        String location = getString(R.string.text_at) + " " + Util.getLocaleText(getActivity(), mVillage.getTranslation()) + ", " + Util.getLocaleText(getActivity(), mVillage.getMandal().getTranslation()) + " " + getString(R.string.text_mandal);
        mGrievanceLocation.setText(location);

    }

    @Override
    public void onError(int responseCode, Response<Object> error, int requestCode) {
        // Unlike onFailure, no message is shown; the screen keeps its layout as inflated.
        showProgressDialog(false, "");
    }

    @Override
    public void onFailure(Throwable throwable, int requestCode) {
        showSnackBar(throwable.getMessage());
        showProgressDialog(false, "");
    }

    private void parseGrievanceDetails(JSONObject jsonObject) throws JSONException {
        // "id" is read as an int and put after the grievance-number label and a space.
        mGrievanceNo.setText(getString(R.string.text_grievance_no) + " " + jsonObject.getInt("id"));
        mStatus = jsonObject.getString("status");
        // A "comment" that is absent or JSON null hides the message box.
        if (!jsonObject.isNull("comment")) {
            mLayoutMessageContainer.setVisibility(View.VISIBLE);
            // The comment is wrapped in double quotes, so Water leaking becomes "Water leaking".
            mGrievanceMessage.setText("\"" + jsonObject.getString("comment") + "\"");
        } else {
            mLayoutMessageContainer.setVisibility(View.GONE);
        }
        // The raw "created_at" string goes through Util.geFormattedTime and is put after the
        // posted label.
        mGrievanceTime.setText(getString(R.string.text_posted) + " " + Util.geFormattedTime(jsonObject.getString("created_at")));
        JSONArray jsonArrayGrievanceType = jsonObject.getJSONArray("grievance_types");

        // Each type entry needs a "translation" object with an English entry; a missing Telugu
        // entry falls back to the English text, so a translation holding only English "Roads"
        // gives "Roads" for both.
        for (int i = 0; i < jsonArrayGrievanceType.length(); i++) {
            GrievanceType grievanceType = new GrievanceType();
            JSONObject jsonObjectGrievanceType = jsonArrayGrievanceType.getJSONObject(i);
            JSONObject jsonObjectTypeTranslation = jsonObjectGrievanceType.getJSONObject("translation");
            Translation grievanceTypeTranslation = new Translation();
            grievanceTypeTranslation.setEn(jsonObjectTypeTranslation.getString(Constants.ENGLISH_LANGUAGE_CODE));
            if (jsonObjectTypeTranslation.has(Constants.TELUGU_LANGUAGE_CODE)) {
                grievanceTypeTranslation.setTe(jsonObjectTypeTranslation.getString(Constants.TELUGU_LANGUAGE_CODE));
            } else {
                grievanceTypeTranslation.setTe(jsonObjectTypeTranslation.getString(Constants.ENGLISH_LANGUAGE_CODE));
            }
            grievanceType.setTranslation(grievanceTypeTranslation);
            mGrievancesList.add(grievanceType);
        }
        // The type list is shown before the category and village are read, so it stays visible
        // even if a later key throws.
        showGrievancesList(mGrievancesList);

        /* Reading category details*/
        Translation categoryTranslation = new Translation();
        // Unlike the types, the category, village and mandal translations have no fallback: both
        // language entries are required, and a missing one throws JSONException, which stops the
        // rest of the parse.
        JSONObject jsonObjectCategory = jsonObject.getJSONObject("category");
        categoryTranslation.setTe(jsonObjectCategory.getJSONObject("translation").getString(Constants.TELUGU_LANGUAGE_CODE));
        categoryTranslation.setEn(jsonObjectCategory.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));
        mDepartment = new PastGrievanceCategoryModel();
        mDepartment.setTranslation(categoryTranslation);

        /* Reading Village Details */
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
        // The mandal is attached to the village because setGrievanceDetails reaches it only
        // through mVillage.getMandal().
        mVillage.setMandal(mMandalModel);

        // Setting Attachment Models
        JSONArray jsonArrayAttachments = jsonObject.getJSONArray("attachments");
        // With no attachments, the file list gets no layout manager or adapter and stays empty.
        if (jsonArrayAttachments.length() > 0) {
            ArrayList<HashMap<String, String>> mUrlsList = new ArrayList<>();
            for (int i = 0; i < jsonArrayAttachments.length(); i++) {
                HashMap<String, String> mUrlsMap = new HashMap<>();
                // file_type is matched ignoring case and stored in lower case; only photos also
                // carry the "resized" URL, and an unmatched type leaves the map with just
                // "file_url".
                if ("photo".equalsIgnoreCase(jsonArrayAttachments.getJSONObject(i).getString("file_type"))) {
                    mUrlsMap.put("file_type", "photo");
                    mUrlsMap.put("resized", jsonArrayAttachments.getJSONObject(i).getString("resized"));
                } else if ("audio".equalsIgnoreCase(jsonArrayAttachments.getJSONObject(i).getString("file_type"))) {
                    mUrlsMap.put("file_type", "audio");
                } else if ("video".equalsIgnoreCase(jsonArrayAttachments.getJSONObject(i).getString("file_type"))) {
                    mUrlsMap.put("file_type", "video");
                }
                // Each attachment's "file_name" is stored under "file_url", whatever its type.
                mUrlsMap.put("file_url", jsonArrayAttachments.getJSONObject(i).getString("file_name"));
                mUrlsList.add(mUrlsMap);
            }
            GrivanceAttachmentsAdapter photoGrievanceAdapter = new GrivanceAttachmentsAdapter(mUrlsList, getActivity());
            // Attachments scroll sideways, while the type list scrolls vertically.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            mRcvGrievanceFileTypes.setLayoutManager(layoutManager);
            mRcvGrievanceFileTypes.setAdapter(photoGrievanceAdapter);

        }

    }

    /**
     * The parameter shadows the field of the same name, and its one caller passes that field; each
     * call builds a fresh vertical layout manager and adapter.
     */
    private void showGrievancesList(ArrayList<GrievanceType> mGrievancesList) {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRcvGrievanceTypes.setLayoutManager(manager);
        GrievancesNameItemAdapter adapter = new GrievancesNameItemAdapter(mGrievancesList, getActivity());
        mRcvGrievanceTypes.setAdapter(adapter);

    }
}
