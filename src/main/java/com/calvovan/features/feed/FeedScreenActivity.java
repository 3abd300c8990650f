/*
 * Shows a paged list of feed items for the signed-in user, loaded from a REST endpoint and shown
 * in a RecyclerView with pull-to-refresh and scroll-to-load-more. Setup runs init, then findViews,
 * then requests page 1. Each request passes this activity as the callback, and onSuccess, onError
 * or onFailure receive the result. onSuccess turns the JSON "data" array into FeedDataModel
 * objects and appends them to one list, which the adapter shares. Refresh clears that list and
 * resets the page counter, and load-more increments the counter, so requests must stay in step
 * with the list contents.
 */
package com.calvovan.features.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.RestClientCallBack;
import com.calvovan.base.BaseActivity;
import com.calvovan.features.feed.adapters.FeedsAdapter;
import com.calvovan.features.search.SearchActivity;
import com.calvovan.model.AttachmentsModel;
import com.calvovan.model.Category;
import com.calvovan.model.CurrentEscalation;
import com.calvovan.model.FeedDataModel;
import com.calvovan.model.GrievanceType;
import com.calvovan.model.Translation;
import com.calvovan.model.Update;
import com.calvovan.model.User;
import com.calvovan.utils.Constants;
import com.calvovan.utils.EndlessScrollListener;
import com.calvovan.utils.ItemOffsetDecoration;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Acts as its own RestClientCallBack, so the three callback methods below handle every response to
 * the requests made in getFeed.
 */
public class FeedScreenActivity extends BaseActivity implements RestClientCallBack {

    /**
     * The adapter is built on this same list object, so appending to it and calling
     * notifyDataSetChanged is how new rows reach the screen.
     */
    private ArrayList<FeedDataModel> mFeedModelArrayList;
    private FeedsAdapter mFeedAdapter;
    private RecyclerView mRcvFeed;
    private TextView mTvNoFeedInfo;
    private ItemOffsetDecoration itemDecoration;
    /**
     * The page to request next. It is reset to 1 by pull-to-refresh and incremented by the
     * end-of-list scroll listener.
     */
    private int mPageNumber = 1;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception thrown during setup or the first request shows a generic message and is
        // reported to Crashlytics instead of crashing the screen.
        try {
            // init must run before findViews, because findViews adds itemDecoration to the
            // RecyclerView and its refresh listener clears mFeedModelArrayList, and init creates
            // both.
            init();
            findViews();
            getFeed(mPageNumber);
        } catch (Exception exception) {
            showToast(getResources().getString(R.string.text_generic_issue));
            Crashlytics.logException(exception);
        }
    }

    private void findViews() {
        mRcvFeed = findViewById(R.id.id_rcv_feed);
        mTvNoFeedInfo = findViewById(R.id.id_tv_no_feed_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        swipeRefreshLayout = findViewById(R.id.id_swipe_to_refresh);
        if (toolbar != null) {
            // The support action bar only exists after setSupportActionBar, so the title and
            // up-button calls must come after it.
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getResources().getString(R.string.text_feed));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRcvFeed.setLayoutManager(linearLayoutManager);
        mRcvFeed.addItemDecoration(itemDecoration);
        // Refresh starts again from page 1 and empties the list first, so the new response is not
        // appended after the old rows. Notifying the adapter right away clears the screen while
        // the request runs. The adapter is null if no non-empty page has arrived yet.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            mPageNumber = 1;
            mFeedModelArrayList.clear();
            if (mFeedAdapter != null) {
                mFeedAdapter.notifyDataSetChanged();
            }
            getFeed(mPageNumber);
        });
        // The page argument passed to onLoadMore is ignored, and the activity's own counter is
        // used. For example, after page 1 loads and the user scrolls to the end, mPageNumber
        // becomes 2 and getFeed(2) is sent.
        EndlessScrollListener scrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                mPageNumber++;
                getFeed(mPageNumber);
            }
        };
        mRcvFeed.addOnScrollListener(scrollListener);

    }

    private void init() {
        mFeedModelArrayList = new ArrayList<>();
        itemDecoration = new ItemOffsetDecoration(this, R.dimen.rcv_margin);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feed_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_search) {
            startActivity(new Intent(this, SearchActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The spinner is shown for every request, including load-more, and the callbacks below turn it
     * off.
     */
    private void getFeed(int pageNumber) {
        swipeRefreshLayout.setRefreshing(true);
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        Timber.e("" + SharedPreferenceHelper.getInstance(this).getUserId());
        // Sends the stored user id, the page and the tracking info. The number 208 is echoed back
        // as requestCode, and onSuccess only parses responses that carry it.
        ApiHelper.execute(apiService.getFeed(SharedPreferenceHelper.getInstance(this).getUserId(), pageNumber, Util.getTrackingInfo(this)), this, Constants.CODES.GET_FEED);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_feed_screen;
    }

    @Override
    public void onSuccess(int responseCode, Response<Object> response, int requestCode) {
        // The spinner is stopped whatever the response holds, even if parsing later fails.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (requestCode == Constants.CODES.GET_FEED) {
            try {
                // getInt, getString, getJSONObject and getJSONArray throw on a missing key. If one
                // item lacks a required field, the catch block below runs. Items parsed before it
                // stay in the list, and the catch block notifies the adapter if it exists.
                JSONObject jsonObject = new JSONObject(Util.toJsonString(response));
                if (jsonObject.has("data")) {
                    JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                    if (jsonArrayData.length() > 0) {
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            FeedDataModel feedDataModel = new FeedDataModel();
                            feedDataModel.setId(jsonArrayData.getJSONObject(i).getInt("id"));
                            feedDataModel.setUserId(jsonArrayData.getJSONObject(i).getInt("user_id"));
                            feedDataModel.setStatus(jsonArrayData.getJSONObject(i).getString("status"));
                            // An Update is always attached as the latest update. Its heading is
                            // filled only when "latest_update" is present.
                            Update latestUpdate = new Update();
                            if (jsonArrayData.getJSONObject(i).has("latest_update")) {
                                JSONObject jsonObjectLatestUpdate = jsonArrayData.getJSONObject(i).getJSONObject("latest_update");
                                latestUpdate.setHeading(jsonObjectLatestUpdate.getString("heading"));
                            }
                            // Items without "current_escalation" still get this empty
                            // CurrentEscalation, because it is set on the model again
                            // unconditionally further down.
                            CurrentEscalation currentEscalation = new CurrentEscalation();
                            if(jsonArrayData.getJSONObject(i).has("current_escalation")){
                                JSONObject jsonObjectCurrentEscalation = jsonArrayData.getJSONObject(i).getJSONObject("current_escalation");
                                currentEscalation.setOfficerId(jsonObjectCurrentEscalation.getInt("officer_id"));
                                currentEscalation.setOfficerName(jsonObjectCurrentEscalation.getString("officer_name"));
                                currentEscalation.setOfficerDesignation(jsonObjectCurrentEscalation.getString("officer_designation"));
                                // The avatar is optional and defaults to an empty string, while
                                // the other officer fields are required.
                                if (!jsonObjectCurrentEscalation.isNull("avatar")) {
                                    currentEscalation.setAvatar(jsonObjectCurrentEscalation.getString("avatar"));
                                } else {
                                    currentEscalation.setAvatar("");
                                }
                                currentEscalation.setID(jsonObjectCurrentEscalation.getInt("id"));
                                currentEscalation.setResolutionDeadline(jsonObjectCurrentEscalation.getString("resolution_deadline"));
                                feedDataModel.setCurrentEscalation(currentEscalation);
                            }
                            // "attachments" is required. An empty array gives an empty list rather
                            // than null.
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
                            // At most one update is kept: the loop runs once and always reads
                            // index 0. For example, an "updates" array of three entries produces a
                            // one-element list holding the first entry's heading and updated_at.
                            ArrayList<Update> updateArrayList = new ArrayList<>();
                            if (jsonArrayData.getJSONObject(i).has("updates")) {
                                JSONArray jsonArrayUpdates = jsonArrayData.getJSONObject(i).getJSONArray("updates");
                                Update update = new Update();
                                if (jsonArrayUpdates.length() > 0) {
                                    for (int j = 0; j < 1; j++) {
                                        update.setHeading(jsonArrayUpdates.getJSONObject(0).getString("heading"));
                                        update.setUpdatedAt(jsonArrayUpdates.getJSONObject(0).getString("updated_at"));
                                        updateArrayList.add(update);
                                    }
                                }
                            }
                            // Category, its translation and both language keys are required. Only
                            // the image and the two translated names are copied.
                            JSONObject jsonObjectCategory = jsonArrayData.getJSONObject(i).getJSONObject("category");
                            Category category = new Category();
                            category.setImage(jsonObjectCategory.getString("image"));
                            Translation categoryTranslation = new Translation();
                            JSONObject jsonObjectTranslation = jsonObjectCategory.getJSONObject("translation");
                            categoryTranslation.setEn(jsonObjectTranslation.getString(Constants.ENGLISH_LANGUAGE_CODE));
                            categoryTranslation.setTe(jsonObjectTranslation.getString(Constants.TELUGU_LANGUAGE_CODE));
                            category.setTranslation(categoryTranslation);

                            // Each grievance type keeps only its two translated names.
                            // "grievance_types" is required, but it may be empty.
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
                            // The "user" object is required, but its name is optional and is left
                            // unset when absent.
                            User user = new User();
                            JSONObject jsonObjectUser = jsonArrayData.getJSONObject(i).getJSONObject("user");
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
                        // Items hide the no-feed message that an error or an empty first page
                        // showed. The first non-empty page creates the adapter over the shared
                        // list. Later pages and refreshes only notify it, which re-binds every row.
                        mTvNoFeedInfo.setVisibility(View.GONE);
                        if (mFeedAdapter == null) {
                            mFeedAdapter = new FeedsAdapter(this, mFeedModelArrayList);
                            mRcvFeed.setAdapter(mFeedAdapter);
                        } else {
                            mFeedAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty "data" array shows the no-feed message only on the first page.
                        // An empty later page simply adds nothing. This reads the field, not the
                        // getFeed argument.
                        if (mPageNumber == 1)
                            mTvNoFeedInfo.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                // Any parse failure is reported to the user as a network error, and the exception
                // is logged.
                showToast(getResources().getString(R.string.text_network_error));
                Crashlytics.logException(ex);
                if (mFeedAdapter != null) {
                    mFeedAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onError(int responseCode, Response<Object> error, int requestCode) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        mTvNoFeedInfo.setVisibility(View.VISIBLE);
        // The exception message is the error body's text.
        try {
            Crashlytics.logException(new Exception(error.errorBody().string()));
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onFailure(Throwable t, int requestCode) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        mTvNoFeedInfo.setVisibility(View.VISIBLE);
        Crashlytics.logException(t);
        showToast(t.getMessage());
    }
}
