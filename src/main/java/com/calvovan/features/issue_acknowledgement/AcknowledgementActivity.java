/*
 * Shows the acknowledgement screen for a new grievance: it posts the grievance without files,
 * shows the returned ID, and then uploads any images, videos or audio against that ID. onCreate
 * reads the intent extras into fields, which postIssue and the multipart builders share. Results
 * come back through onSuccess, which tells the two requests apart by request code 104 or 105 and
 * chains the upload after the first one. Upload progress arrives through onProgressUpdate, and
 * every path closes the screen through closeCurrentScreen or finish.
 */
package com.calvovan.features.issue_acknowledgement;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.RestClientCallBack;
import com.calvovan.api.request.PostGrievanceNoAttachments;
import com.calvovan.base.BaseActivity;
import com.calvovan.model.Category;
import com.calvovan.utils.Constants;
import com.calvovan.utils.ProgressRequestBody;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class AcknowledgementActivity extends BaseActivity implements RestClientCallBack,
        ProgressRequestBody.UploadCallbacks {

    //region LocalVariables
    private ArrayList<Uri> mImagesPathList = new ArrayList<>(0);
    /**
     * Defaults are empty rather than null, so the size checks in onSuccess and the part builders
     * need no null guard when no media was passed.
     */
    private List<ChosenVideo> mVideosPathList = new ArrayList<>(0);
    /**
     * An empty string means no audio was attached; getMultipartAudiosArray and onSuccess both test
     * for this.
     */
    private String mAudioPath = "";
    private String mUserID;
    private Category mCategory;
    private ArrayList<Integer> selectedGrievanceTypeIdsList = new ArrayList<>(0);
    private ProgressBar mProgressBar;

    private TextView mTvGrievanceID;
    private LinearLayout mLayoutPostFilesStatus;
    private Toolbar toolbar;
    private ImageView mImCancel;
    private LinearLayout mLayoutParentView;

    /**
     * Holds the attachment upload so the cancel icon can abort it; it stays null until postFiles
     * runs.
     */
    private Call<Object> callGrievanceAttachments;
    //endregion

    private String mComment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views must exist before postIssue shows the progress bar, and
        // getGrievanceData must fill mCategory and mUserID before postIssue reads them. A missing
        // category makes postIssue throw, and the catch below turns that into the generic toast.
        try {
            findViews();
            getGrievanceData();
            postIssue();
            addClickListeners();
        } catch (Exception ex) {
            showToast(getResources().getString(R.string.text_generic_issue));
            Crashlytics.logException(ex);
        }
    }

    private void addClickListeners() throws Exception {
        // Nothing happens while no upload has started, and the screen closes only if the call
        // reports itself cancelled.
        mImCancel.setOnClickListener(view -> {
            if (callGrievanceAttachments != null) {
                callGrievanceAttachments.cancel();
                if (callGrievanceAttachments.isCanceled()) {
                    // The flag is cleared before the delayed close.
                    Constants.IS_REFRESH_REQUIRED = false;
                    closeCurrentScreen();
                }
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_acknowledgement;
    }

    private void findViews() {
        mTvGrievanceID = findViewById(R.id.id_tv_grievance_id);
        mLayoutPostFilesStatus = findViewById(R.id.id_layout_post_files_status);
        mProgressBar = findViewById(R.id.id_pb_step_one);
        mImCancel = findViewById(R.id.id_im_cancel_attachments);
        mLayoutParentView = findViewById(R.id.id_layout_parent_view);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        findProgressBar();
    }

    private void postIssue() {
        showProgressBar();
        // The request body carries the category, the selected type IDs, the stored village ID and,
        // if present, the message typed in the editor; code 104 routes the reply to the grievance
        // branch of onSuccess.
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        PostGrievanceNoAttachments postGrievanceNoAttachments = new PostGrievanceNoAttachments();
        postGrievanceNoAttachments.setCategoryId(mCategory.getId());
        postGrievanceNoAttachments.setGrievanceTypes(selectedGrievanceTypeIdsList);
        postGrievanceNoAttachments.setVillageId(SharedPreferenceHelper.getInstance(this)
                .getVillageId());
        if (getIntent().hasExtra(Constants.MESSAGE_KEY)) {
            mComment = (getIntent().getExtras().getString(Constants.MESSAGE_KEY));
            postGrievanceNoAttachments.setComment(mComment);
        }
        ApiHelper.execute(apiService.postGrievanceWithoutAttachments(postGrievanceNoAttachments, mUserID,
                Util.getTrackingInfo(this)), this, Constants.CODES.POST_ISSUE);
    }

    private void getGrievanceData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mCategory = (Category) bundle.getSerializable(Constants.CATEGORY_KEY);
            // The type IDs and media are read only when extras exist; otherwise the empty defaults
            // remain.
            selectedGrievanceTypeIdsList =
                    (ArrayList<Integer>) bundle.getSerializable(Constants.GRIEVANCE_TYPE_IDS);
            getMediaFilesIfAdded(bundle);
        }
        mUserID = SharedPreferenceHelper.getInstance(this).getUserId();
    }

    private void getMediaFilesIfAdded(Bundle bundle) {
        if (getIntent().hasExtra(Constants.IMAGES_PATH)) {
            mImagesPathList =
                    (ArrayList<Uri>) bundle.getSerializable(Constants.IMAGES_PATH);
        }
        if (getIntent().hasExtra("videos_path")) {
            mVideosPathList =
                    (List<ChosenVideo>) bundle.getSerializable("videos_path");
        }
        if (getIntent().hasExtra("audio_path")) {
            mAudioPath = bundle.getString("audio_path");
        }
    }

    /**
     * Audio, images and videos go in one call under code 105, so a single cancel aborts all of
     * them.
     */
    private void postFiles(Integer grievanceID) {
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        callGrievanceAttachments = apiService.postAttachmentsToGrievance(mUserID,
                grievanceID,
                getMultipartAudiosArray(),
                getMultipartImagesArray(),
                getMultipartVideosArray(),
                Util.getTrackingInfo(this));
        ApiHelper.execute(callGrievanceAttachments, this, Constants.CODES.POST_ISSUE_ATTACHMENTS);
    }

    private MultipartBody.Part getMultipartAudiosArray() {
        MultipartBody.Part audios = null;
        // Returns null rather than a part when no audio path is set.
        if (!mAudioPath.isEmpty()) {
            File file = new File(mAudioPath);
            ProgressRequestBody fileBody = new ProgressRequestBody(file,
                    this, "audio/*");
            audios = MultipartBody.Part.createFormData("audios[]", file.getName(),
                    fileBody);
        }
        return audios;
    }

    private MultipartBody.Part[] getMultipartImagesArray() {
        MultipartBody.Part[] images = null;
        if (mImagesPathList.size() > 0) {
            // Each image Uri is resolved to an absolute file path; every part's body reports
            // progress back to this activity, so all parts drive the one progress bar.
            images = new MultipartBody.Part[mImagesPathList.size()];
            for (int i = 0; i < mImagesPathList.size(); i++) {
                Timber.i("" + mImagesPathList.get(i));
                File imageFile =
                        new File(Util.getAbsolutePathImageUri(this, mImagesPathList.get(i)));
                ProgressRequestBody requestFile = new ProgressRequestBody(imageFile,
                        this, "image/*");
                images[i] = MultipartBody.Part.createFormData("photos[]", imageFile.getName(),
                        requestFile);
            }
        }
        return images;
    }

    private MultipartBody.Part[] getMultipartVideosArray() {
        MultipartBody.Part[] videos = null;
        if (mVideosPathList.size() > 0) {
            videos = new MultipartBody.Part[mVideosPathList.size()];
            for (int i = 0; i < mVideosPathList.size(); i++) {
                File newFile = new File(Uri.parse(mVideosPathList.get(i).getOriginalPath()).getPath());
                ProgressRequestBody fileBody =
                        new ProgressRequestBody(newFile, this, "video/*");
                videos[i] = MultipartBody.Part.createFormData("videos[]",
                        newFile.getName(), fileBody);
            }
        }
        return videos;
    }

    private void closeCurrentScreen() {
        // The two-second sleep runs on a background thread, so the acknowledgement with its ID
        // stays visible without blocking the UI thread before the result is set and the activity
        // finishes.
        new Thread(() -> {
            try {
                //To sleep current thread in order to show the acknowledgement screen
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            setResult(Constants.CLOSE_ACTIVITY_REQUEST_CODE);
            setResult(Constants.CLOSE_CATEGORY_ACTIVITY_REQUEST_CODE);
            finish();
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressBar();
    }

    @Override
    public void onSuccess(int responseCode, Response<Object> response, int requestCode) {
        hideProgressBar();
        mLayoutParentView.setVisibility(View.VISIBLE);
        // Code 104 is the grievance post. Its body is expected to hold a "success" object with
        // "grievance_id"; when media exists the status layout is shown and the upload starts,
        // otherwise the screen closes.
        if (requestCode == Constants.CODES.POST_ISSUE) {
            try {
                JSONObject jsonObjectSuccess =
                        new JSONObject(Util.toJsonString(response)).getJSONObject("success");
                if (jsonObjectSuccess.has("grievance_id")) {
                    mTvGrievanceID.setText(Integer.toString(jsonObjectSuccess.getInt(
                            "grievance_id")));
                    if (mImagesPathList.size() > 0 || mVideosPathList.size() > 0 || !mAudioPath.isEmpty()) {
                        mLayoutPostFilesStatus.setVisibility(View.VISIBLE);
                        postFiles(jsonObjectSuccess.getInt("grievance_id"));
                    } else {
                        closeCurrentScreen();
                    }
                } else {
                    closeCurrentScreen();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // This is the fallback for a body that is not that JSON. A numeric body such as
                // "57.0" is parsed as a float and rounded to 57, which is then used as the ID.
                try {
                    //To retrieve grievance ID from API if its return type is float.
                    if (response.body().toString().contains(".")) {
                        Float f = new Float(response.body().toString());
                        mTvGrievanceID.setText("" + Math.round(f));
                        if (mImagesPathList.size() > 0 || mVideosPathList.size() > 0 || !mAudioPath.isEmpty()) {
                            mLayoutPostFilesStatus.setVisibility(View.VISIBLE);
                            postFiles(Math.round(f));
                        } else {
                            closeCurrentScreen();
                        }
                    }
                } catch (Exception ex) {
                    // This is reached when the fallback parse fails; the screen still closes after
                    // the usual delay.
                    showToast(getString(R.string.text_network_error));
                    closeCurrentScreen();
                    Crashlytics.logException(ex);
                }
            }
        } else {
            try {
                if (requestCode == Constants.CODES.POST_ISSUE_ATTACHMENTS) {
                    // Code 105 is the attachment upload. A reply with a top-level "success" key
                    // confirms it and closes the screen; any other reply is an error.
                    JSONObject jsonObjectResponse = new JSONObject(Util.toJsonString(response));
                    if (jsonObjectResponse.has("success")) {
                        showToast("Attachments successfully posted!");
                        closeCurrentScreen();
                    } else {
                        onError(responseCode, response, requestCode);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Exception(e));
                onError(responseCode, response, requestCode);
            }
        }
    }

    @Override
    public void onError(int responseCode, Response<Object> error, int requestCode) {
        // Any error response, for either request, ends the screen at once without the delayed
        // close.
        hideProgressBar();
        showToast(getString(R.string.text_error_posting_grievance));
        finish();
    }

    @Override
    public void onFailure(Throwable throwable, int requestCode) {
        hideProgressBar();
        showToast(throwable.getMessage());
        finish();
    }

    @Override
    public void onError() {

    }

    @Override
    public void onProgressUpdate(int percentage) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(percentage);
        }
    }

    @Override
    public void onFinish() {

    }


}
