/*
 * Shows the user's notifications in a vertical list, fetched page by page from the API, with
 * swipe-to-refresh and load-more on scroll. onCreate wires the views and list, asks for page 1 and
 * then hooks the scroll listener. Every page request goes through getNotifications and comes back
 * to onSuccess, onError or onFailure, which tell replies apart by request code. Each non-empty
 * page is appended to one list shared with the adapter, after which the id of that list's first
 * item is posted as a last-read marker; the marker's own reply matters only when it fails.
 * mPageNumber is the shared page counter that load-more raises and refresh resets to 1.
 */
package com.calvovan.features.notifications;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.RestClientCallBack;
import com.calvovan.base.BaseActivity;
import com.calvovan.model.LatestIdRequest;
import com.calvovan.model.NotificationModel;
import com.calvovan.utils.Constants;
import com.calvovan.utils.EndlessScrollListener;
import com.calvovan.utils.ItemOffsetDecoration;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class NotificationsActivity extends BaseActivity implements RestClientCallBack {
    /**
     * Page last requested; starts at 1, raised by load-more and reset to 1 by refresh.
     */
    private int mPageNumber = 1;
    private RecyclerView mRcvNotifications;
    private NotificationsAdapter notificationsAdapter;
    /**
     * Id of the list's first item after the latest non-empty page, sent as the last-read marker.
     */
    private int endingNotificationId;
    /**
     * The adapter displays this very list, so pages are appended here in arrival order and then
     * announced with notifyDataSetChanged.
     */
    private ArrayList<NotificationModel> mNotificationModelList;
    private LinearLayoutManager linearLayoutManager;
    private ItemOffsetDecoration itemDecoration;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected int getContentView() {
        return R.layout.activity_notifications;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: init needs the RecyclerView from findViews, the scroll listener needs
        // the layout manager from init, and getNotifications needs the refresh layout. Any
        // exception is only logged, leaving the screen as far as it got.
        try {
            findViews();
            init();
            getNotifications(mPageNumber);
            addLoadMoreListener();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    private void addLoadMoreListener() {
        EndlessScrollListener scrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Uses this activity's own counter rather than the listener's page argument, so
                // after page 2 the next call asks for page 3.
                ++mPageNumber;
                getNotifications(mPageNumber);

            }
        };
        mRcvNotifications.addOnScrollListener(scrollListener);
    }

    private void findViews() throws Exception {
        mRcvNotifications = (RecyclerView) findViewById(R.id.id_rcv_notifications);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_to_refresh);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            getSupportActionBar().setTitle(R.string.text_notifications);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        // A refresh empties the list and starts again from page 1, so the reply replaces what was
        // shown instead of extending it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            mPageNumber = 1;
            mNotificationModelList.clear();
            // the adapter is only created once a page with data has arrived
            if (notificationsAdapter != null) {
                notificationsAdapter.notifyDataSetChanged();
            }
            getNotifications(mPageNumber);
        });
    }

    private void init() throws Exception {
        // Starts empty; the capacity of 1 only sizes the first allocation.
        mNotificationModelList = new ArrayList<>(1);
        itemDecoration = new ItemOffsetDecoration(this, R.dimen.rcv_margin);
        mRcvNotifications.addItemDecoration(itemDecoration);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRcvNotifications.setLayoutManager(linearLayoutManager);
    }

    private void getNotifications(int pageNumber) {

        // The spinner turns on for every page, load-more included; only a page reply, error or
        // failure turns it off.
        swipeRefreshLayout.setRefreshing(true);
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        // The reply comes back to this activity's callbacks tagged GET_NOTIFICATIONS; the user id
        // is read from shared preferences on each call.
        ApiHelper.execute(apiService.getNotifications(SharedPreferenceHelper.getInstance(this).getUserId(), pageNumber, Util.getTrackingInfo(this)), this, Constants.CODES.GET_NOTIFICATIONS);
    }

    private void postEndNotification(int endingNotificationId) {
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        LatestIdRequest lastestIdRequest = new LatestIdRequest();
        // The id travels both as a call argument and inside the request body.
        lastestIdRequest.setLatestid(endingNotificationId);
        ApiHelper.execute(apiService.postLastReadNotification(SharedPreferenceHelper.getInstance(this).getUserId(), endingNotificationId, lastestIdRequest, Util.getTrackingInfo(this)), this, Constants.CODES.POST_ENDING_NOTIFICATION);
    }

    @Override
    public void onSuccess(int responseCode, Response<Object> reponse, int requestCode) {
        // Only a page reply stops the spinner; the read-marker reply leaves a later page load's.
        if (requestCode == Constants.CODES.GET_NOTIFICATIONS && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        try {
            if (requestCode == Constants.CODES.GET_NOTIFICATIONS) {
                // Reads the "data" array; a missing key or wrongly typed value makes the getter
                // throw JSONException, which is only logged, and models already added in this loop
                // stay in the list without a notify.
                JSONArray jsonArrayData = new JSONObject(Util.toJsonString(reponse)).getJSONArray("data");
                // An empty page changes nothing and posts no marker.
                if (jsonArrayData.length() > 0) {
                    for (int i = 0; i < jsonArrayData.length(); i++) {
                        JSONObject jsonObjectNotification = jsonArrayData.getJSONObject(i);
                        NotificationModel model = new NotificationModel();
                        model.setId(jsonObjectNotification.getInt("id"));
                        model.setBody(jsonObjectNotification.getString("body"));
                        model.setIsRead(jsonObjectNotification.getBoolean("is_read"));
                        mNotificationModelList.add(model);
                    }
                    // The adapter is made on the first non-empty page and reused afterwards, since
                    // it reads the same list.
                    if (notificationsAdapter == null) {
                        notificationsAdapter = new NotificationsAdapter(mNotificationModelList, this);
                        mRcvNotifications.setAdapter(notificationsAdapter);
                    } else {
                        notificationsAdapter.notifyDataSetChanged();
                    }
                    // Index 0 is the first item of the earliest page loaded, so later pages post
                    // the same id again: after pages 1 and 2 the marker is still page 1's first
                    // id; after a refresh it comes from the new page 1.
                    endingNotificationId = mNotificationModelList.get(0).getId();
                    postEndNotification(endingNotificationId);
                }
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onError(int responseCode, Response<Object> error, int requestCode) {
        // Only a failed page request stops the spinner, but every error, read-marker ones
        // included, shows the network-error toast.
        if (requestCode == Constants.CODES.GET_NOTIFICATIONS && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        showToast(getResources().getString(R.string.text_network_error));
    }

    @Override
    public void onFailure(Throwable throwable, int requestCode) {
        if (requestCode == Constants.CODES.GET_NOTIFICATIONS && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Shows the throwable's own message for any failed call, whatever its request code.
        showToast(throwable.getMessage());
    }
}
