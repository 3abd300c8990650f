/*
 * Shows all of the user's past grievances in a two-column staggered grid, loaded page by page from
 * the API. onCreate reads the user id and creates the list, sets up the grid with a load-more
 * scroll listener, then asks for page 1. Each reply is parsed into models appended to one list
 * shared with the adapter, and the reply's last_page value bounds how far load-more may go.
 * mPageNumber is shared between the scroll listener and the request method, and only the first
 * page shows a progress dialog.
 */
package com.calvovan.features.past_grievances.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.RestClientCallBack;
import com.calvovan.base.BaseActivity;
import com.calvovan.features.past_grievances.adapter.PastGrievancesListItemAdapter;
import com.calvovan.model.Category;
import com.calvovan.model.PastGrievanceDataModel;
import com.calvovan.model.PastGrievancesModel;
import com.calvovan.model.Translation;
import com.calvovan.utils.Constants;
import com.calvovan.utils.EndlessScrollListener;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import timber.log.Timber;

public class ViewAllPastGrievances extends BaseActivity implements RestClientCallBack {

    private RecyclerView mRcvPastGrievances;
    private PastGrievancesListItemAdapter mAdapter;
    private String mUserID;
    /**
     * Page last requested; load-more raises it before each request.
     */
    private int mPageNumber = 1;
    private PastGrievancesModel pastGrievancesModel;
    /**
     * Zero until the first reply is parsed, so load-more requests nothing before then.
     */
    private int mLastPageCount = 0;
    private Toolbar toolbar;
    private ArrayList<PastGrievanceDataModel> mPastGrievanceDataModelArrayList;

    @Override
    protected int getContentView() {
        return R.layout.activity_view_all_past_grievances;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first, since the request reads the user id and the parser appends to the
        // list it creates.
        init();
        findViews();
        getPastGrievances(mPageNumber);
    }

    private void init() {
        mUserID = SharedPreferenceHelper.getInstance(this).getUserId();
        pastGrievancesModel = new PastGrievancesModel();
        mPastGrievanceDataModelArrayList = new ArrayList<>();
    }

    /**
     * Installs the toolbar as action bar with an up arrow and no title.
     */
    @Override
    protected void configureToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void getPastGrievances(int pageNum) {
        // Checks the field rather than the argument; at both shown call sites they hold the same
        // value. Later pages load without a dialog.
        if (mPageNumber == 1) {
            showProgressDialog(true);
        }

        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        // The reply returns to this activity's callbacks tagged GET_PAST_GRIEVANCES.
        ApiHelper.execute(apiService.getPastGrievances(mUserID, pageNum, Util.getTrackingInfo(this)), this, Constants.CODES.GET_PAST_GRIEVANCES);
    }

    private void findViews() {
        mRcvPastGrievances = (RecyclerView) findViewById(R.id.id_rcv_past_grievances);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        mRcvPastGrievances.setLayoutManager(layoutManager);

        EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page number rises even when a request fails; no page past the last one
                // (mLastPageCount) is requested.
                if (mPageNumber < mLastPageCount) {
                    ++mPageNumber;
                    getPastGrievances(mPageNumber);
                }
            }
        };
        mRcvPastGrievances.addOnScrollListener(scrollListener);

    }


    @Override
    public void onSuccess(int responseCode, Response<Object> reponse, int requestCode) {
        // Hides the dialog on every successful reply, even for pages that never showed one.
        showProgressDialog(false);
        if (requestCode == Constants.CODES.GET_PAST_GRIEVANCES) {
            try {
                parsePastGrievanceData(reponse);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Exception(e));
            }
        }
    }

    private void parsePastGrievanceData(Response<Object> response) throws JSONException {

        JSONObject jsonObjectPastGrievance = new JSONObject(Util.toJsonString(response));
        Timber.d(jsonObjectPastGrievance.toString());
        // Only "comment" is optional per item; id, created_at, status and the category with its
        // image and both translations are required, and a missing one throws JSONException, ending
        // the parse after the items already appended.
        JSONArray jsonArrayGrievances = jsonObjectPastGrievance.getJSONArray("data");

        for (int i = 0; i < jsonArrayGrievances.length(); i++) {
            PastGrievanceDataModel pastGrievanceDataModel = new PastGrievanceDataModel();
            if (jsonArrayGrievances.getJSONObject(i).has("comment"))
                pastGrievanceDataModel.setComment(jsonArrayGrievances.getJSONObject(i).getString("comment"));
            pastGrievanceDataModel.setId(jsonArrayGrievances.getJSONObject(i).getInt("id"));
            pastGrievanceDataModel.setCreatedAt(jsonArrayGrievances.getJSONObject(i).getString("created_at"));
            pastGrievanceDataModel.setStatus(jsonArrayGrievances.getJSONObject(i).getString("status"));
            JSONObject jsonObjectCategory = jsonArrayGrievances
                    .getJSONObject(i)
                    .getJSONObject("category");
            Category category = new Category();
            category.setImage(jsonObjectCategory.getString("image"));
            Translation translation = new Translation();
            // Both language texts come from the category's translation object under the language
            // codes in Constants.
            translation.setEn(jsonObjectCategory.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));
            translation.setTe(jsonObjectCategory.getJSONObject("translation").getString(Constants.TELUGU_LANGUAGE_CODE));
            category.setTranslation(translation);
            category.setTranslation(translation);
            pastGrievanceDataModel.setCategory(category);
            mPastGrievanceDataModelArrayList.add(pastGrievanceDataModel);
        }
        pastGrievancesModel.setData(mPastGrievanceDataModelArrayList);
        // Read after the items, so a parse that fails midway leaves the previous bound in place.
        mLastPageCount = jsonObjectPastGrievance.getInt("last_page");
        // Made on the first reply, even an empty one, and reused afterwards, since it reads this
        // same list and later pages need only a notify.
        if (mAdapter == null) {
            mAdapter = new PastGrievancesListItemAdapter(mPastGrievanceDataModelArrayList, this, true);
            mRcvPastGrievances.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(int responseCode, Response<Object> error, int requestCode) {
        // An error only hides the dialog and shows a snackbar; the page is not requested again
        // here.
        showProgressDialog(false);
        showSnackBar(getString(R.string.text_network_error));
    }

    @Override
    public void onFailure(Throwable throwable, int requestCode) {
        showProgressDialog(false);
        // Shows the throwable's own message in a snackbar after hiding the dialog.
        showSnackBar(throwable.getMessage());
    }

}
