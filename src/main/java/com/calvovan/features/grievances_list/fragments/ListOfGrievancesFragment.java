/*
 * Shows the grievance types of one category so the user can pick some before reporting, with a
 * header naming the village, mandal and category and a card for the officer assigned to that
 * category. onCreateView binds the views, reads the category from the fragment arguments, builds
 * the selectable list and requests the officer details. The adapter reports each change in
 * selection back through dispatchSelectedIdsList, which decides whether an attachment is mandatory
 * and whether Continue is shown. Continue then leads either to ReportIssueFragment or, if the user
 * declines to attach files, to the acknowledgement screen. Officer details arrive through the
 * RestClientCallBack methods, which also hide the progress bar.
 */
package com.calvovan.features.grievances_list.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.RestClientCallBack;
import com.calvovan.base.BaseFragment;
import com.calvovan.features.grievances_list.ListOfGrievancesItemAdapter;
import com.calvovan.features.issue_acknowledgement.AcknowledgementActivity;
import com.calvovan.features.location_selector.LocationSelectorActivity;
import com.calvovan.features.report_issue.ReportIssueFragment;
import com.calvovan.model.Category;
import com.calvovan.utils.CircleTransform;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Response;

public class ListOfGrievancesFragment extends BaseFragment implements RestClientCallBack, ListOfGrievancesItemAdapter.SelectedItemsDispatcher {
    private View mView;
    private Category mCategory;
    private RecyclerView mRcvGrievanceTypes;
    /**
     * Empty until the adapter first dispatches; from then on it is the list the adapter passed in,
     * and it is forwarded as is to the report or acknowledgement screen.
     */
    private ArrayList<Integer> selectedGrievanceTypeIdsList;
    private TextView mTvHeader;
    private ImageView mDepartmentImage;
    private RelativeLayout mLayoutContinue;
    private TextView mTvReport;
    private TextView mTvVillageName;
    private TextView mTvForCategory;
    private TextView mTvCategoryName;
    private Context mContext;
    /**
     * Grievance type ids, held as strings, whose selection makes an attachment mandatory; loaded
     * once from shared preferences.
     */
    private ArrayList<String> mMandatoryGrievanceIds = new ArrayList<>(1);
    /**
     * True when at least one selected id is in mMandatoryGrievanceIds; recomputed on each dispatch
     * from the adapter.
     */
    private boolean isAttachmentMandatory;
    private ImageView mAssigneeImage;
    private CardView mCardOfficerDetails;
    private ProgressBar mProgressBar;
    private TextView mTvAssigneeName;
    private TextView mTvAssigneeDesignation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // The order of these calls matters: findViews creates the empty selection list the
            // adapter receives, and getGrievanceTypes sets mCategory, which getAssignedOfficer and
            // setHeaderDetails read. Any exception along the way is logged and the partly set-up
            // view is still returned.
            mView = inflater.inflate(R.layout.fragment_list_of_grievances, container, false);
            findViews();
            getMandatoryGrievanceTypes();
            getGrievanceTypes();
            getAssignedOfficer();
            setHeaderDetails();
            addClickListners();
        } catch (Exception exception) {
            Crashlytics.logException(exception);
        }
        return mView;
    }

    private void getMandatoryGrievanceTypes() {
        if (getActivity() != null) {
            // Stored as a set of strings, so dispatchSelectedIdsList converts each selected int id
            // with Integer.toString before the lookup.
            Set<String> resultSet = SharedPreferenceHelper.getInstance(getActivity()).getSavedMandatoryGrievanceIds();
            mMandatoryGrievanceIds.addAll(resultSet);
        }
    }

    private void getAssignedOfficer() {
        // The spinner stays visible until one of onSuccess, onError or onFailure hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        ApiService assignedOfficerApiService = ApiHelper.getClient().create(ApiService.class);
        // The request is tagged GET_OFFICER_DETAILS and its result comes back to this fragment's
        // callbacks; user, village and category ids pick the officer.
        ApiHelper.execute(assignedOfficerApiService.getOfficerDetails(SharedPreferenceHelper.getInstance(getActivity()).getUserId(),
                SharedPreferenceHelper.getInstance(getActivity()).getVillageId(),
                Integer.toString(mCategory.getId()), Util.getTrackingInfo(getActivity())), this, Constants.CODES.GET_OFFICER_DETAILS);


    }

    @Override
    public void onResume() {
        super.onResume();
        // When the location was changed elsewhere, the host activity is closed instead of
        // refreshed; otherwise the header is redrawn so a village picked in
        // LocationSelectorActivity shows up on return.
        if(Constants.IS_LOCATION_CHANGED){
            getActivity().finish();
        }else{
            setHeaderDetails();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the image loader, the alert dialog and fragment replacement.
        mContext = context;
    }

    @SuppressLint("SetTextI18n")
    private void setHeaderDetails() {
        // English gets hard-coded connector texts; any other language hides those connectors and
        // builds the header from resources plus a fixed suffix on the category name.
        String languaguePref = SharedPreferenceHelper.getInstance(getActivity()).getSelectedLangSelection();
        String villageName = Util.getVillageName(getActivity());
        String mandalName = Util.getMandalName(getActivity());

        if (languaguePref.equalsIgnoreCase(Constants.ENGLISH_LANGUAGE_CODE)) {
            mTvReport.setText("Report issue in");
            // The whole "village, mandal Mandal" span is underlined and white so it reads as a
            // link; tapping it opens the location selector.
            Spannable wordToSpan = new SpannableStringBuilder(villageName + ", " + mandalName + " Mandal");
            wordToSpan.setSpan(new UnderlineSpan(), 0, wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordToSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvVillageName.setText(wordToSpan);


            mTvForCategory.setText("for category of");
            mTvCategoryName.setText(Util.getLocaleText(getActivity(), mCategory.getTranslation()).toUpperCase().trim());

        } else {
            mTvReport.setVisibility(View.GONE);
            mTvForCategory.setVisibility(View.GONE);

            Spannable wordToSpan = new SpannableStringBuilder(villageName + ", " + mandalName + " " + getString(R.string.text_mandal));
            wordToSpan.setSpan(new UnderlineSpan(), 0, wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordToSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvVillageName.setText(wordToSpan);

            // With the connector views gone, the village line gets 30dp of top padding and 10dp of
            // left padding, converted to whole pixels.
            int topGap = Math.round(Util.convertDpToPixel(30f, getActivity()));
            int leftGap = Math.round(Util.convertDpToPixel(10f, getActivity()));
            mTvVillageName.setPadding(leftGap, topGap, 0, 0);
            // Up to three lines are allowed here because the suffix makes the category text
            // longer.
            mTvCategoryName.setMaxLines(3);
            mTvCategoryName.setText(Util.getLocaleText(getActivity(), mCategory.getTranslation()).toUpperCase().trim()
                    + " \u0c2a\u0c48 \u0c2a\u0c3f\u0c30\u0c4d\u0c2f\u0c3e\u0c26\u0c41");

        }
    }

    private void getGrievanceTypes() {
        try {
            // When the category argument is absent, nothing is set up and mCategory stays null.
            // When the arguments themselves are missing, the exception is caught below and the
            // host activity is finished.
            if (getArguments().getSerializable(Constants.CATEGORY_KEY) != null) {
                mCategory = (Category) getArguments().getSerializable(Constants.CATEGORY_KEY);
                LinearLayoutManager itemsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                mRcvGrievanceTypes.setLayoutManager(itemsLayoutManager);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRcvGrievanceTypes.getContext(),
                        itemsLayoutManager.getOrientation());
                mRcvGrievanceTypes.addItemDecoration(dividerItemDecoration);
                // The large cached category image is loaded into the header, with the app logo as
                // the placeholder while it loads.
                Picasso.with(getActivity()).load((Constants.BASE_MEDIA_URL + Constants.IMAGE_CACHED_LARGE + mCategory.getImage())).
                        placeholder(ContextCompat.getDrawable(mContext, R.drawable.ic_telanga_logo))
                        .into(mDepartmentImage);


                // This fragment is passed as the SelectedItemsDispatcher, so each change in
                // selection calls dispatchSelectedIdsList.
                ListOfGrievancesItemAdapter itemsAdapter = new ListOfGrievancesItemAdapter(mCategory, selectedGrievanceTypeIdsList, getActivity(), this);
                mRcvGrievanceTypes.setAdapter(itemsAdapter);
            }
        } catch (Exception e) {
            getActivity().finish();
        }


    }


    private void addClickListners() {

        // Continue is only visible while at least one type is selected. A mandatory attachment
        // goes straight to ReportIssueFragment with the mandatory ids and flag; otherwise the user
        // is asked whether to attach files.
        mLayoutContinue.setOnClickListener(v -> {
            if (isAttachmentMandatory) {
                ReportIssueFragment reportIssueFragment = new ReportIssueFragment();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable(Constants.CATEGORY_KEY, mCategory);
                mBundle.putSerializable(Constants.GRIEVANCE_TYPE_IDS, selectedGrievanceTypeIdsList);
                mBundle.putStringArrayList(Constants.MANDATORY_GRIEVANCE_TYPE_IDS, mMandatoryGrievanceIds);
                mBundle.putBoolean(Constants.IS_ATTACHMENT_MANDATORY, isAttachmentMandatory);
                reportIssueFragment.setArguments(mBundle);
                Util.replace(reportIssueFragment, mContext);
            } else {
                showAlertToAttachFiles();
            }
        });

        mTvVillageName.setOnClickListener(view -> {
            // The LOCATION_UPDATE extra is set to true; onResume then finishes or refreshes
            // depending on Constants.IS_LOCATION_CHANGED.
            startActivity(new Intent(getActivity(), LocationSelectorActivity.class).putExtra(Constants.LOCATION_UPDATE,true));
        });
    }

    private void navigateToAcknowledgementScreen() {
        // Starts the acknowledgement screen, sets the global refresh flag, clears the saved
        // landing info, and then finishes the host activity with CLOSE_ACTIVITY_REQUEST_CODE as
        // its result.
        startActivityForResult(new Intent(getActivity(), AcknowledgementActivity.class)
                .putExtra(Constants.CATEGORY_KEY, mCategory)
                .putExtra(Constants.GRIEVANCE_TYPE_IDS, selectedGrievanceTypeIdsList), Constants.CLOSE_ACTIVITY_REQUEST_CODE);
        letKnowRefreshRequired();
        clearSavedLandingInfo();
        getActivity().setResult(Constants.CLOSE_ACTIVITY_REQUEST_CODE);
        getActivity().finish();

    }

    private void letKnowRefreshRequired() {
        // A global flag that other screens read; nothing here resets it.
        Constants.IS_REFRESH_REQUIRED = true;
    }


    private void clearSavedLandingInfo() {
        // Overwrites the saved landing info with an empty string.
        SharedPreferenceHelper.getInstance(getActivity()).saveLandingInfo("");
    }

    private void showAlertToAttachFiles() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.text_like_to_attach);
        // Yes opens ReportIssueFragment with only the category and selected ids, leaving out the
        // mandatory ids and flag because no attachment is mandatory on this path.
        builder.setPositiveButton(R.string.text_yes, (dialog, id) -> {
            dialog.dismiss();
            ReportIssueFragment reportIssueFragment = new ReportIssueFragment();
            Bundle mBundle = new Bundle();
            mBundle.putSerializable(Constants.CATEGORY_KEY, mCategory);
            mBundle.putSerializable(Constants.GRIEVANCE_TYPE_IDS, selectedGrievanceTypeIdsList);
            reportIssueFragment.setArguments(mBundle);
            Util.replace(reportIssueFragment, mContext);
        });
        // No skips attachments and submits straight to the acknowledgement flow.
        builder.setNegativeButton(R.string.text_no, (dialog, id) -> {
            dialog.dismiss();
            navigateToAcknowledgementScreen();
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    private void findViews() {
        mRcvGrievanceTypes = mView.findViewById(R.id.id_rcv_grievances_type);
        mTvHeader = mView.findViewById(R.id.id_tv_header);
        mDepartmentImage = mView.findViewById(R.id.id_im_department_image);
        // Tints the category image with a translucent gray.
        mDepartmentImage.setColorFilter(getResources().getColor(R.color.colorTransparentGray));
        mLayoutContinue = mView.findViewById(R.id.id_layout_continue);
        Toolbar toolbar = mView.findViewById(R.id.toolbar);
        mTvReport = mView.findViewById(R.id.id_tv_report_issue);
        mTvVillageName = mView.findViewById(R.id.id_tv_village_name);
        mTvForCategory = mView.findViewById(R.id.id_tv_for_category);
        mTvCategoryName = mView.findViewById(R.id.id_tv_department_name);
        mAssigneeImage = mView.findViewById(R.id.id_im_manager);
        mCardOfficerDetails = mView.findViewById(R.id.id_card_officer_details);
        mProgressBar = mView.findViewById(R.id.view_progress_bar);
        mTvAssigneeName = mView.findViewById(R.id.id_tv_manager_name);
        mTvAssigneeDesignation = mView.findViewById(R.id.id_tv_manager_designation);
        // The host must be an AppCompatActivity. The fragment's toolbar becomes its action bar,
        // with the up arrow shown and the title hidden.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Created here, before getGrievanceTypes hands it to the adapter.
        selectedGrievanceTypeIdsList = new ArrayList<>();
    }

    @Override
    public void dispatchSelectedIdsList(ArrayList<Integer> selectedListIds) {
        try {
            selectedGrievanceTypeIdsList = selectedListIds;
            // The flag ends true as soon as one selected id is mandatory; until then it is reset
            // to false on each id. Example: mandatory {"4","9"} and selection [2, 9] give false at
            // i=0, then true at i=1, and the loop stops. For an empty selection the loop does
            // nothing and the flag keeps its old value, while Continue is hidden below.
            for (int i = 0; i < selectedGrievanceTypeIdsList.size(); i++) {
                if (mMandatoryGrievanceIds.contains(Integer.toString(selectedGrievanceTypeIdsList.get(i)))) {
                    isAttachmentMandatory = true;
                    break;
                }
                isAttachmentMandatory = false;
            }
            if (selectedListIds.size() > 0) {
                mLayoutContinue.setVisibility(View.VISIBLE);
            } else {
                mLayoutContinue.setVisibility(View.GONE);
            }

        } catch (IndexOutOfBoundsException exception) {
            Crashlytics.logException(exception);
        }
    }


    @Override
    public void onSuccess(int responseCode, Response<Object> response, int requestCode) {
        mProgressBar.setVisibility(View.GONE);
        try {
            // requestCode is not checked; the only request this fragment issues is
            // GET_OFFICER_DETAILS.
            JSONObject jsonObject = new JSONObject(Util.toJsonString(response));
            if (jsonObject.has("officer")) {
                JSONObject jsonObjectOfficer = jsonObject.getJSONObject("officer");
                mTvAssigneeName.setText(jsonObjectOfficer.getString("name"));
                // The leading space separates the designation from the name shown next to it.
                mTvAssigneeDesignation.setText(" " + jsonObjectOfficer.getString("designation"));
                // Without an avatar, only the base profile path is requested, and the error
                // drawable covers a failed load. Both loads are cropped to a circle.
                if (!jsonObjectOfficer.isNull("avatar")) {
                    Picasso.with(mContext).load((Constants.BASE_MEDIA_URL + Constants.IMAGE_CACHED_PROFILE + jsonObjectOfficer.getString("avatar"))).
                            error(R.drawable.ic_profile_dark).
                            placeholder(R.drawable.ic_profile_dark).transform(new CircleTransform()).into(mAssigneeImage);
                } else {
                    Picasso.with(mContext).load((Constants.BASE_MEDIA_URL + Constants.IMAGE_CACHED_PROFILE)).
                            error(R.drawable.ic_profile_dark).
                            placeholder(R.drawable.ic_profile_dark).
                            transform(new CircleTransform()).into(mAssigneeImage);
                }
            } else {
                // A response with no "officer" object hides the whole officer card.
                mCardOfficerDetails.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // A missing name or designation, or a malformed body, ends here with a generic toast.
            showToast(getString(R.string.text_generic_issue));
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void onError(int responseCode, Response<Object> error, int requestCode) {
        mProgressBar.setVisibility(View.GONE);
        // An error response is only logged; the user gets no message and the card keeps its layout
        // defaults.
        Crashlytics.logException(new Exception(error.message()));
    }

    @Override
    public void onFailure(Throwable t, int requestCode) {
        mProgressBar.setVisibility(View.GONE);
        Crashlytics.logException(t);
        // A failed call is logged and its message is shown to the user as a toast.
        showToast(t.getMessage());
    }
}
