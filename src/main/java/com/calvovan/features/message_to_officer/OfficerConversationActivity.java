/*
 * Shows the conversation between the user and an officer, loaded by two chained requests.
 * getMessageHistory asks for the user's message threads, and onSuccess hands that reply to
 * parseMessageThreadsJson. That method keeps the first thread's id and requests its messages, and
 * parseMessages turns the reply into MessageData items for the list. With no threads at all, this
 * screen closes and opens MessageToOfficerActivity instead. A static refresh flag in Constants,
 * checked in onResume, reloads everything, and the new-message button forwards the loaded state to
 * MessageToOfficerActivity.
 */
package com.calvovan.features.message_to_officer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.RestClientCallBack;
import com.calvovan.base.BaseActivity;
import com.calvovan.features.message_to_officer.adapter.OfficerConversationAdapter;
import com.calvovan.features.message_to_officer.fragments.YourMessageToOfficerFragment;
import com.calvovan.model.Mandal;
import com.calvovan.model.MessageData;
import com.calvovan.model.Messageable;
import com.calvovan.model.Translation;
import com.calvovan.model.Village;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import timber.log.Timber;

public class OfficerConversationActivity extends BaseActivity implements RestClientCallBack, YourMessageToOfficerFragment.RefreshListener
{
    /**
     * Assigned by ButterKnife.bind in onCreate and null until then.
     */
    @BindView(R.id.id_btn_new_message)
    Button mBtnNewMessage;
    RecyclerView mRcvOfficerConversation;
    Toolbar toolbar;

    /**
     * Becomes true only once a thread returns at least one message, and nothing here sets it back
     * to false.
     */
    private boolean mHasMessages;

    /**
     * Created once in init and refilled in place by getMessagesList.
     */
    private ArrayList<MessageData> messageDataArrayList;

    /**
     * Id of the first thread in the threads reply; it stays 0 until a thread has been loaded.
     */
    private int messageThreadId;

    @Override
    protected int getContentView()
    {
        return R.layout.activity_officer_conversation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // init must run first, because it finds the toolbar that setUpToolBar uses and creates
            // the list and RecyclerView that getMessageHistory needs.
            init();

            setUpToolBar();

            // Binding must come before addOnclickListeners, which sets a listener on the bound
            // button.
            ButterKnife.bind(this);

            addOnclickListeners();

            // Called before getMessageHistory, which shows the progress bar.
            findProgressBar();

            // This load covers a pending refresh, so onResume does not start a second one.
            Constants.IS_MESSAGES_REFRESH_REQUIRED = false;
            getMessageHistory();
        }
        catch (Exception exception)
        {
            Crashlytics.logException(exception);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(Constants.IS_MESSAGES_REFRESH_REQUIRED)
        {
            Constants.IS_MESSAGES_REFRESH_REQUIRED = false;

            // getMessagesList adds to this same list, so clearing it keeps a reload from appending
            // a second copy of every message.
            if(messageDataArrayList.size() > 0)
                messageDataArrayList.clear();

            getMessageHistory();
        }
    }

    private void setUpToolBar()
    {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.text_messaged);
    }

    private void init()
    {
        messageDataArrayList = new ArrayList<>();

        mRcvOfficerConversation = (RecyclerView)findViewById(R.id.id_rcv_officer_conversation);

        toolbar = (Toolbar)findViewById(R.id.toolbar);

        // The third argument reverses the layout, so item 0 sits at the bottom and later items
        // stack above it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        mRcvOfficerConversation.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onRefreshNeeded()
    {

    }

    private void getMessageHistory()
    {
        // The list stays hidden until parseMessages receives at least one message, so an empty
        // thread or a failed request leaves it hidden.
        mRcvOfficerConversation.setVisibility(View.GONE);

        showProgressBar();
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        // 209: request code for the message threads list
        ApiHelper.execute(apiService.getMessageThreads(SharedPreferenceHelper.getInstance(this).getUserId(), Util.getTrackingInfo(this)), this, Constants.CODES.GET_MESSAGE_THREADS);
    }

    private void addOnclickListeners()
    {
        mBtnNewMessage.setOnClickListener(view -> {
            // Before any thread has loaded, this sends false and 0, which makes
            // MessageToOfficerActivity show its suggestion fragment.
            startActivity(new Intent(this, MessageToOfficerActivity.class).putExtra(Constants.HAS_MESSAGES, mHasMessages).putExtra(Constants.MESSAGE_THREAD_ID, messageThreadId));
        });
    }
    private void parseMessageThreadsJson(JSONObject messageThreadsJson) throws Exception
    {
        Timber.i(messageThreadsJson+"");

        // A reply without a "data" key starts no second request.
        if(messageThreadsJson.has("data"))
        {
            JSONArray jsonArrayData = messageThreadsJson.getJSONArray("data");

            if(jsonArrayData.length() > 0)
            {
                // Only the first thread in "data" is used, and any others are ignored.
                messageThreadId = jsonArrayData.getJSONObject(0).getInt("id");
                getMessagesHistoryOfAThread(messageThreadId);
            }
            else
            {
                // With no threads, this screen closes and MessageToOfficerActivity opens without
                // extras, so it shows its suggestion fragment.
                finish();
                startActivity(new Intent(this, MessageToOfficerActivity.class));
            }
        }
    }
    private void parseMessages(JSONObject messagesJson) throws Exception
    {
        if(messagesJson.has("data"))
        {
            JSONArray jsonArrayData = messagesJson.getJSONArray("data");

            if(jsonArrayData.length() > 0)
            {
                mRcvOfficerConversation.setVisibility(View.VISIBLE);
                mHasMessages = true;
                // Each load builds a new adapter over the refilled list.
                messageDataArrayList = getMessagesList(jsonArrayData);
                OfficerConversationAdapter officerConversationAdapter = new OfficerConversationAdapter(messageDataArrayList);
                mRcvOfficerConversation.setAdapter(officerConversationAdapter);
            }
        }
    }

    /**
     * Builds one MessageData per element, in order. getInt and getString throw when id,
     * messageable_type, content or created_at is missing, and that exception reaches the handler
     * in onSuccess.
     */
    private ArrayList<MessageData> getMessagesList (JSONArray jsonArrayMessages) throws Exception
    {
        for (int i = 0; i < jsonArrayMessages.length(); i++)
        {
            MessageData messageData = new MessageData();
            JSONObject jsonObjectMessage = jsonArrayMessages.getJSONObject(i);
            messageData.setId(jsonObjectMessage.getInt("id"));
            messageData.setMessageableType(jsonObjectMessage.getString("messageable_type"));
            messageData.setContent(jsonObjectMessage.getString("content"));
            messageData.setCreatedAt(jsonObjectMessage.getString("created_at"));

            // messageable is optional, but when it is present its name and created_at are
            // required.
            if(jsonObjectMessage.has("messageable"))
            {
                JSONObject jsonObjectMessagable = jsonObjectMessage.getJSONObject("messageable");
                Messageable messageable = new Messageable();
                messageable.setName(jsonObjectMessagable.getString("name"));
                messageable.setCreatedAt(jsonObjectMessagable.getString("created_at"));

                // A village is read in full, with both language translations and its mandal, and
                // any missing key throws. Designation is read only when there is no village and
                // its value is not JSON null.
                if(jsonObjectMessagable.has("village"))
                {
                    JSONObject jsonObjectVillage = jsonObjectMessagable.getJSONObject("village");
                    Village village = new Village();
                    Translation villageTranslation = new Translation();

                    villageTranslation.setTe(jsonObjectVillage.getJSONObject("translation").getString(Constants.TELUGU_LANGUAGE_CODE));
                    villageTranslation.setEn(jsonObjectVillage.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));
                    village.setTranslation(villageTranslation);

                    village.setName(jsonObjectVillage.getString("name"));

                    Mandal mandal = new Mandal();
                    JSONObject jsonObjectManadal = jsonObjectVillage.getJSONObject("mandal");
                    mandal.setName(jsonObjectManadal.getString("name"));

                    Translation mandalTranslation = new Translation();
                    mandalTranslation.setTe(jsonObjectManadal.getJSONObject("translation").getString(Constants.TELUGU_LANGUAGE_CODE));
                    mandalTranslation.setEn(jsonObjectManadal.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));
                    mandal.setTranslation(mandalTranslation);

                    village.setMandal(mandal);

                    messageable.setVillage(village);
                }
                else if(jsonObjectMessagable.has("designation") && !jsonObjectMessagable.isNull("designation"))
                    messageable.setDesignation(jsonObjectMessagable.getString("designation"));


                messageData.setMessageable(messageable);
            }

            messageDataArrayList.add(messageData);
        }
        return messageDataArrayList;
    }

    private void getMessagesHistoryOfAThread(int messageThreadId)
    {
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        // 210: request code for the messages of a thread
        ApiHelper.execute(apiService.getMessagesFromMessageThread(SharedPreferenceHelper.getInstance(this).getUserId(), messageThreadId, Util.getTrackingInfo(this)), this, Constants.CODES.GET_MESSAGES);
    }

    /**
     * Dispatches on the request code given to ApiHelper.execute, and a reply with any other code
     * is ignored.
     */
    @Override
    public void onSuccess(int responseCode, Response<Object> response, int calledApi)
    {
        try
        {
            // A 209 response leaves the progress bar showing. It is hidden only after the 210
            // response, a reply that cannot be read, an error or a failure.
            if(calledApi == Constants.CODES.GET_MESSAGE_THREADS)
            {
                JSONObject messageThreadsJson = new JSONObject(Util.toJsonString(response));
                parseMessageThreadsJson(messageThreadsJson);
            }
            else
                if(calledApi == Constants.CODES.GET_MESSAGES)
                {
                    JSONObject messagesJson = new JSONObject(Util.toJsonString(response));
                    parseMessages(messagesJson);
                    hideProgressBar();
                }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Crashlytics.logException(exception);
            // A reply that cannot be read hides the progress bar and says so.
            hideProgressBar();
            showToast(getString(R.string.text_generic_issue));
        }
    }

    @Override
    public void onError(int responseCode, Response<Object> response, int calledApi)
    {
        // Errors and failures only hide the progress bar; the list stays hidden and no message is
        // shown.
        hideProgressBar();
    }

    @Override
    public void onFailure(Throwable throwable, int calledApi)
    {
        hideProgressBar();
    }
}
