/*
 * Runs a search screen for grievance feed items, with the activity acting as its own network
 * callback. Submitting a query clears the shown results and posts the query with the stored user
 * ID and tracking info, tagged with request code POST_SEARCH_QUERY. onSuccess parses the returned
 * JSON array into FeedDataModel objects and appends them to mFeedModelArrayList. FeedsAdapter
 * holds that same list, so later searches only refill it and notify the adapter. Errors and
 * failures just hide the progress indicators.
 */
package com.calvovan.features.search;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.RestClientCallBack;
import com.calvovan.base.BaseActivity;
import com.calvovan.features.feed.adapters.FeedsAdapter;
import com.calvovan.model.AttachmentsModel;
import com.calvovan.model.Category;
import com.calvovan.model.CurrentEscalation;
import com.calvovan.model.FeedDataModel;
import com.calvovan.model.GrievanceType;
import com.calvovan.model.QueryBodyRequest;
import com.calvovan.model.Translation;
import com.calvovan.model.Update;
import com.calvovan.model.User;
import com.calvovan.utils.Constants;
import com.calvovan.utils.ItemOffsetDecoration;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Implements RestClientCallBack so that ApiHelper.execute can hand responses straight back to this
 * activity, which tells searches apart by request code.
 */
public class SearchActivity extends BaseActivity implements RestClientCallBack {
    private SearchView mGrievanceSearchView;
    private RecyclerView mRcvSearch;
    private ItemOffsetDecoration itemDecoration;
    /**
     * Created once in init and never replaced, because the adapter keeps a reference to this exact
     * list; replacing it would leave the adapter showing a stale list.
     */
    private ArrayList<FeedDataModel> mFeedModelArrayList;
    /**
     * Stays null until the first search that returns at least one item, so every use checks it for
     * null first.
     */
    private FeedsAdapter mFeedAdapter;
    private ImageView mImBack;
    private TextView mTVNoResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, which passes itemDecoration to addItemDecoration. Any
        // exception here is only logged, leaving the screen as far as setup had got.
        try {
            init();
            findViews();
            searchQueryListener();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void init() {
        mFeedModelArrayList = new ArrayList<>();
        itemDecoration = new ItemOffsetDecoration(this, R.dimen.rcv_margin);
    }

    private void findViews() {
        mGrievanceSearchView = findViewById(R.id.id_sv_grievance_search);
        // Opens the SearchView expanded, so the text field shows without a tap on the search icon.
        mGrievanceSearchView.setIconified(false);
        // Reaches the SearchView's inner text field by its id, so typed text and hint can both be
        // drawn in white.
        EditText searchEditText = mGrievanceSearchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));
        mTVNoResults = findViewById(R.id.id_tv_no_search_results);
        mRcvSearch = findViewById(R.id.id_rcv_search);
        mImBack = findViewById(R.id.id_im_back);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRcvSearch.setLayoutManager(linearLayoutManager);
        mRcvSearch.addItemDecoration(itemDecoration);
        mImBack.setOnClickListener(view -> finish());
        findProgressBar();
    }

    private void searchQueryListener() {
        mGrievanceSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returns false, so the SearchView may also run its default submit handling after this
            // listener.
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The adapter holds this same list, so clearing it and notifying the adapter drops
                // the old results before the new ones arrive.
                if (mFeedModelArrayList.size() > 0) {
                    mFeedModelArrayList.clear();
                    if (mFeedAdapter != null) {
                        mFeedAdapter.notifyDataSetChanged();
                    }
                }
                doSearch(query);
                // Takes focus off the field once the search has started, so the next submit needs
                // a fresh tap.
                mGrievanceSearchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returns false with no action, so searches run only on submit and never while
                // typing.
                return false;
            }
        });
    }

    /**
     * The progress bar shown here is hidden again by parseSearchResults, onError or onFailure.
     */
    private void doSearch(String query) {
        showProgressBar();
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        QueryBodyRequest queryBody = new QueryBodyRequest();
        queryBody.setQuery(query);
        ApiHelper.execute(apiService.postSearchQuery(queryBody, SharedPreferenceHelper.getInstance(this).getUserId(), Util.getTrackingInfo(this)), this, Constants.CODES.POST_SEARCH_QUERY);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_search;
    }

    /**
     * Expects a JSON array; anything else throws, and onSuccess catches it. An empty array shows
     * the no-results text and returns before the adapter is touched. Within each item, id,
     * user_id, status, attachments, category, grievance_types, user and updated_at are read with
     * getters that throw when a key is missing. latest_update, current_escalation, updates and
     * user.name are checked first and may be absent.
     */
    private void parseSearchResults(String response) throws Exception {
        hideProgressBar();
        JSONArray jsonArrayData = new JSONArray(response);
        if (jsonArrayData.length() > 0) {
            mRcvSearch.setVisibility(View.VISIBLE);
            mTVNoResults.setVisibility(View.GONE);
        } else {
            mRcvSearch.setVisibility(View.GONE);
            mTVNoResults.setVisibility(View.VISIBLE);
            return;
        }
        // Each parsed item is appended at once, so if a later item throws, the earlier ones stay
        // in the list.
        for (int i = 0; i < jsonArrayData.length(); i++) {
            FeedDataModel feedDataModel = new FeedDataModel();
            feedDataModel.setId(jsonArrayData.getJSONObject(i).getInt("id"));
            feedDataModel.setUserId(jsonArrayData.getJSONObject(i).getInt("user_id"));
            feedDataModel.setStatus(jsonArrayData.getJSONObject(i).getString("status"));
            // Stays an empty Update when latest_update is absent, so the model always gets a
            // non-null object.
            Update latestUpdate = new Update();
            if (jsonArrayData.getJSONObject(i).has("latest_update")) {
                JSONObject jsonObjectLatestUpdate = jsonArrayData.getJSONObject(i).getJSONObject("latest_update");
                latestUpdate.setHeading(jsonObjectLatestUpdate.getString("heading"));
            }
            // Like latestUpdate, an empty CurrentEscalation is still attached (by the setter
            // further down) when current_escalation is absent.
            CurrentEscalation currentEscalation = new CurrentEscalation();
            if (jsonArrayData.getJSONObject(i).has("current_escalation")) {
                JSONObject jsonObjectCurrentEscalation = jsonArrayData.getJSONObject(i).getJSONObject("current_escalation");
                currentEscalation.setOfficerId(jsonObjectCurrentEscalation.getInt("officer_id"));
                currentEscalation.setOfficerName(jsonObjectCurrentEscalation.getString("officer_name"));
                currentEscalation.setOfficerDesignation(jsonObjectCurrentEscalation.getString("officer_designation"));
                // isNull is true both for a missing key and for a JSON null, and either case
                // stores an empty avatar string.
                if (!jsonObjectCurrentEscalation.isNull("avatar")) {
                    currentEscalation.setAvatar(jsonObjectCurrentEscalation.getString("avatar"));
                }else{
                    currentEscalation.setAvatar("");
                }
                currentEscalation.setID(jsonObjectCurrentEscalation.getInt("id"));
                currentEscalation.setResolutionDeadline(jsonObjectCurrentEscalation.getString("resolution_deadline"));
                feedDataModel.setCurrentEscalation(currentEscalation);
            }
            JSONArray jsonArrayAttachments = jsonArrayData.getJSONObject(i).getJSONArray("attachments");
            ArrayList<AttachmentsModel> attachmentsModelsList = new ArrayList<>();
            if (jsonArrayAttachments.length() > 0) {
                for (int j = 0; j < jsonArrayAttachments.length(); j++) {
                    AttachmentsModel attachmentsModel = new AttachmentsModel();
                    attachmentsModel.setFileName(jsonArrayAttachments.getJSONObject(j).getString("file_name"));
                    attachmentsModel.setFileType(jsonArrayAttachments.getJSONObject(j).getString("file_type"));
                    attachmentsModel.setResized(jsonArrayAttachments.getJSONObject(j).getInt("resized"));
                    attachmentsModelsList.add(attachmentsModel);
                }
            }
            ArrayList<Update> updateArrayList = new ArrayList<>();
            if (jsonArrayData.getJSONObject(i).has("updates")) {
                JSONArray jsonArrayUpdates = jsonArrayData.getJSONObject(i).getJSONArray("updates");
                Update update = new Update();
                if (jsonArrayUpdates.length() > 0) {
                    // Runs exactly once and always reads index 0, so only the first update is
                    // kept. With three entries in updates, the list holds one Update with the
                    // first entry's heading and updated_at.
                    for (int j = 0; j < 1; j++) {
                        update.setHeading(jsonArrayUpdates.getJSONObject(0).getString("heading"));
                        update.setUpdatedAt(jsonArrayUpdates.getJSONObject(0).getString("updated_at"));
                        updateArrayList.add(update);
                    }
                }
            }
            JSONObject jsonObjectCategory = jsonArrayData.getJSONObject(i).getJSONObject("category");
            Category category = new Category();
            category.setImage(jsonObjectCategory.getString("image"));
            Translation categoryTranslation = new Translation();
            JSONObject jsonObjectTranslation = jsonObjectCategory.getJSONObject("translation");
            // Both language keys are required; if either translation is missing, getString throws
            // and parsing stops.
            categoryTranslation.setEn(jsonObjectTranslation.getString(Constants.ENGLISH_LANGUAGE_CODE));
            categoryTranslation.setTe(jsonObjectTranslation.getString(Constants.TELUGU_LANGUAGE_CODE));
            category.setTranslation(categoryTranslation);
            JSONArray jsonArrayGrievanceTypes = jsonArrayData.getJSONObject(i).getJSONArray("grievance_types");
            ArrayList<GrievanceType> grievanceTypeArrayList = new ArrayList<>();
            if (jsonArrayGrievanceTypes.length() > 0) {
                for (int j = 0; j < jsonArrayGrievanceTypes.length(); j++) {
                    GrievanceType grievanceType = new GrievanceType();
                    JSONObject jsonObjectGrievanceTypesTranslation = jsonArrayGrievanceTypes.getJSONObject(j).getJSONObject("translation");
                    Translation grievanceTypesTranslation = new Translation();
                    grievanceTypesTranslation.setTe(jsonObjectGrievanceTypesTranslation.getString(Constants.TELUGU_LANGUAGE_CODE));
                    grievanceTypesTranslation.setEn(jsonObjectGrievanceTypesTranslation.getString(Constants.ENGLISH_LANGUAGE_CODE));
                    grievanceType.setTranslation(grievanceTypesTranslation);
                    grievanceTypeArrayList.add(grievanceType);
                }
            }
            User user = new User();
            JSONObject jsonObjectUser = jsonArrayData.getJSONObject(i).getJSONObject("user");
            // A user object without a name leaves the User with no name set, rather than failing.
            if (jsonObjectUser.has("name")) {
                user.setName(jsonObjectUser.getString("name"));
            }
            feedDataModel.setUpdatedAt(jsonArrayData.getJSONObject(i).getString("updated_at"));
            feedDataModel.setGrievanceTypes(grievanceTypeArrayList);
            feedDataModel.setUpdates(updateArrayList);
            feedDataModel.setLatestUpdate(latestUpdate);
            feedDataModel.setCategory(category);
            feedDataModel.setUser(user);
            feedDataModel.setCurrentEscalation(currentEscalation);
            feedDataModel.setAttachments(attachmentsModelsList);
            mFeedModelArrayList.add(feedDataModel);
        }

        // The first non-empty result creates the adapter over the shared list. Later results were
        // already added to that list, so a notify is enough to redraw.
        if (mFeedAdapter == null) {
            mFeedAdapter = new FeedsAdapter(this, mFeedModelArrayList);
            mRcvSearch.setAdapter(mFeedAdapter);
        } else {
            mFeedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(int statusCode, Response<Object> response, int requestCode) {
        // hideProgressBar for this path is called inside parseSearchResults, at its start, before
        // any JSON is read.
        showProgressDialog(false);
        if (requestCode == Constants.CODES.POST_SEARCH_QUERY) {
            try {
                // Parse errors are sent to Crashlytics with no message to the user; the adapter,
                // if it exists, is told of the rows parsed before the error.
                parseSearchResults(Util.toJsonString(response));
            } catch (Exception e) {
                Crashlytics.logException(e);
                if (mFeedAdapter != null) {
                    mFeedAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onError(int statusCode, Response<Object> error, int requestCode) {
        // No message is shown. Results cleared on submit stay cleared, and the no-results text
        // keeps its earlier visibility.
        showProgressDialog(false);
        hideProgressBar();
    }

    @Override
    public void onFailure(Throwable t, int requestCode) {
        // Handles a request that produced no response at all, and treats it the same as an error
        // response.
        showProgressDialog(false);
        hideProgressBar();
    }
}
