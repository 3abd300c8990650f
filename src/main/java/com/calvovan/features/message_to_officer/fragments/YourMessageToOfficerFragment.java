/*
 * Lets the user type a message and post it, either as a first message to an officer or into an
 * existing thread. getInstance stores hasMessages and the thread id as arguments, onCreate reads
 * them back, and postContent picks the API call from hasMessages. ApiHelper answers through the
 * RestClientCallBack methods, and the request code tells the two posts apart. A successful first
 * post saves the new thread id and opens OfficerConversationActivity; a successful thread post
 * sets a global refresh flag. Both successful paths close the host activity.
 */
package com.calvovan.features.message_to_officer.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.RestClientCallBack;
import com.calvovan.base.BaseFragment;
import com.calvovan.features.message_to_officer.OfficerConversationActivity;
import com.calvovan.model.PostContent;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Response;

public class YourMessageToOfficerFragment extends BaseFragment implements RestClientCallBack {

    private View mView;
    private TextView mTvCharCount;
    private EditText mEdMesssage;
    private Context mContext;
    /**
     * True means mThreadID names a thread to post into. False means a new conversation is started,
     * and mThreadID is not sent.
     */
    private boolean hasMessages;
    private TextView mBtnSendMessage;
    private int mThreadID;
    private ProgressBar progressBar;

    public YourMessageToOfficerFragment() {
        //Required empty public constructor
    }

    /**
     * The values go into the arguments bundle rather than constructor parameters, so they survive
     * when the system recreates the fragment through the empty constructor.
     */
    public static YourMessageToOfficerFragment getInstance(boolean hasMessages, int threadID) {
        YourMessageToOfficerFragment yourMessageToOfficerFragment = new YourMessageToOfficerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(Constants.HAS_MESSAGES, hasMessages);
        bundle.putInt(Constants.MESSAGE_THREAD_ID, threadID);
        yourMessageToOfficerFragment.setArguments(bundle);
        return yourMessageToOfficerFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This context is kept for the success callback, which saves the thread id to preferences
        // and starts the conversation activity.
        mContext = context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fields keep their defaults of false and 0, so sending starts a
        // new conversation.
        if (getArguments() != null) {
            hasMessages = getArguments().getBoolean(Constants.HAS_MESSAGES);
            mThreadID = getArguments().getInt(Constants.MESSAGE_THREAD_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            mView = inflater.inflate(R.layout.fragment_your_message_to_officer, container, false);
            findViews();
            addTextCounter();
            addClickListener();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return mView;
    }

    private void addClickListener() {
        mBtnSendMessage.setOnClickListener(view -> {
            // Nothing is sent when Util.isNotEmpty rejects the text; instead the field shows an
            // error.
            if (Util.isNotEmpty(mEdMesssage.getText().toString())) {
                postContent(mEdMesssage.getText().toString());
            } else {
                mEdMesssage.setError(getString(R.string.text_empty_message));
            }
        });
    }

    private void postContent(String content) {
        // The send button is hidden while a request is in flight; every answer shows it again.
        progressBar.setVisibility(View.VISIBLE);
        mBtnSendMessage.setVisibility(View.GONE);
        // Both branches send the user id from shared preferences and the tracking info. They
        // differ only in the endpoint, the body and the request code passed to the callback.
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        if (hasMessages) {
            PostContent postContent = new PostContent();
            postContent.setContent(content);
            ApiHelper.execute(apiService.postMessageToThread(postContent, SharedPreferenceHelper.getInstance(getActivity()).getUserId(), mThreadID, Util.getTrackingInfo(getActivity())), YourMessageToOfficerFragment.this, Constants.CODES.POST_MESSAGE_TO_THREAD);
        } else {
            PostContent postContent = new PostContent();
            // A new conversation always names the same officer id, fixed as the string "2".
            postContent.setOfficerId("2");
            postContent.setContent(content);
            ApiHelper.execute(apiService.postMessageToOfficer(postContent, SharedPreferenceHelper.getInstance(getActivity()).getUserId(), Util.getTrackingInfo(getActivity())), YourMessageToOfficerFragment.this, Constants.CODES.POST_MESSAGE_TO_OFFICER);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void addTextCounter() {
        // The counter shows the integer resource maximum minus the current length. For example, a
        // maximum of 500 with 20 characters typed displays 480 followed by the chars label.
        mTvCharCount.setText(getResources().getInteger(R.integer.maximum_text_input) - mEdMesssage.getText().length() + " " + getString(R.string.text_chars));
        mEdMesssage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Recomputed on every edit from the field's current text. Because onTextChanged
                // runs after the change, the length already includes the new characters.
                mTvCharCount.setText(getResources().getInteger(R.integer.maximum_text_input) - mEdMesssage.getText().length() + " " + getString(R.string.text_chars));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // While a finger is on the field, the parent is asked not to intercept touches, so the
        // text can scroll inside a scrolling container. The request is cleared on ACTION_UP.
        // Returning false leaves the EditText's own touch handling in place.
        mEdMesssage.setOnTouchListener((view, motionEvent) -> {
            if (view.getId() == R.id.id_ed_message) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
            return false;
        });
    }

    /**
     * addTextCounter and addClickListener use these views, which is why onCreateView calls this
     * method first.
     */
    private void findViews() {
        mTvCharCount = (TextView) mView.findViewById(R.id.id_tv_char_count);
        mEdMesssage = (EditText) mView.findViewById(R.id.id_ed_message);
        mBtnSendMessage = (TextView) mView.findViewById(R.id.id_send_message);
        progressBar = (ProgressBar) mView.findViewById(R.id.view_progress_bar);
        Toolbar toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setTitle(R.string.text_message_to_collector);
        }
    }


    @Override
    public void onSuccess(int responseCode, Response<Object> response, int requestCode) {
        // The button and progress bar are restored before parsing, so the screen recovers even if
        // parsing throws.
        progressBar.setVisibility(View.GONE);
        mBtnSendMessage.setVisibility(View.VISIBLE);
        try {
            if (requestCode == Constants.CODES.POST_MESSAGE_TO_OFFICER) {
                // A 111 reply without a "success" or "message_thread" key does nothing but show
                // the send button again.
                JSONObject jsonObject = new JSONObject(Util.toJsonString(response));
                if (jsonObject.has("success")) {
                    JSONObject jsonObjectSuccessKey = jsonObject.getJSONObject("success");
                    // The id is read from success.message_thread.id and saved in preferences
                    // before OfficerConversationActivity starts.
                    if (jsonObjectSuccessKey.has("message_thread")) {
                        int threadId = jsonObjectSuccessKey.getJSONObject("message_thread").getInt("id");
                        SharedPreferenceHelper.getInstance(mContext).saveMessageThreadId(threadId);
                        startActivity(new Intent(mContext, OfficerConversationActivity.class));
                        getActivity().finish();
                    }
                }
            } else if (requestCode == Constants.CODES.POST_MESSAGE_TO_THREAD) {
                JSONObject jsonObject = new JSONObject(Util.toJsonString(response));
                if (jsonObject.has("success")) {
                    // Sets the static flag before the activity is finished, so whichever screen
                    // shows next can see that the messages need reloading.
                    Constants.IS_MESSAGES_REFRESH_REQUIRED = true;
                    getActivity().finish();
                }
            }
        } catch (Exception e) {
            // A reply that cannot be parsed, or a message_thread without an int id, ends up here.
            // The error is logged, a toast is shown and the host activity is closed.
            Crashlytics.logException(e);
            showToast("Messaging failed");
            getActivity().finish();
        }
    }

    @Override
    public void onError(int responseCode, Response<Object> error, int requestCode) {
        mBtnSendMessage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // The server's error text is shown to the user and logged as is.
        String message;
        try {
            // The raw error body text is used as the toast and log message. If reading the body
            // fails, the IOException's message is used instead.
            message = error.errorBody().string();
        } catch (IOException e) {
            message = e.getMessage();
        }
        showToast(message);
        Crashlytics.logException(new Exception(message));
    }

    @Override
    public void onFailure(Throwable t, int requestCode) {
        mBtnSendMessage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        Crashlytics.logException(t);
    }

    /**
     * Declares a single callback for asking a listener to reload its data.
     */
    public interface RefreshListener {
        void onRefreshNeeded();
    }


}
