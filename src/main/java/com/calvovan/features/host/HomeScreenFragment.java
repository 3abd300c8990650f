/*
 * Builds the home screen: a horizontal row of the user's past grievances, a row or two-column grid
 * of grievance categories to report under, and an optional server-driven popup. Landing data comes
 * from the JSON cached in SharedPreferenceHelper when it holds a "user" key, otherwise from the
 * home-data API. Either way parseLandingInfo fills the shared category and past-grievance lists,
 * binds their adapters, stores user details and posts the device token. Replies arrive in
 * onSuccess, onError or onFailure keyed by request code, and these also stop the refresh spinner.
 * Popup requests are throttled by a saved shown time and snooze length; parsePopData builds the
 * model that showPopUp renders and whose button action onPositiveButtonClicked dispatches.
 */
package com.calvovan.features.host;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.api.ApiHelper;
import com.calvovan.api.ApiService;
import com.calvovan.api.RestClientCallBack;
import com.calvovan.base.BaseFragment;
import com.calvovan.features.all_grievances_department.ViewAllDepartmentsActivity;
import com.calvovan.features.language_selection.LanguageSelectonActivity;
import com.calvovan.features.message_to_officer.OfficerConversationActivity;
import com.calvovan.features.notifications.NotificationsActivity;
import com.calvovan.features.past_grievances.activities.GrievanceDetailActivity;
import com.calvovan.features.past_grievances.activities.ViewAllPastGrievances;
import com.calvovan.features.past_grievances.adapter.PastGrievancesListItemAdapter;
import com.calvovan.features.profile.ProfileScreenActivity;
import com.calvovan.model.Action;
import com.calvovan.model.Cancel;
import com.calvovan.model.Category;
import com.calvovan.model.Continue;
import com.calvovan.model.Description;
import com.calvovan.model.GrievanceType;
import com.calvovan.model.Heading;
import com.calvovan.model.PastGrievanceDataModel;
import com.calvovan.model.PopUpInfoModel;
import com.calvovan.model.PostToken;
import com.calvovan.model.Translation;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Passes itself as the RestClientCallBack to every ApiHelper.execute call it makes, so the three
 * callbacks must tell replies apart by request code: GET_HOME_DATA, GET_POPUP_DATA or
 * POST_DEVICE_TOKEN.
 */
public class HomeScreenFragment extends BaseFragment implements RestClientCallBack
{

    /**
     * Bound by parseLandingInfo to mPastGrievanceDataModelArrayList through a new horizontal
     * LinearLayoutManager and adapter on each parse.
     */
    private RecyclerView mPastGrievances;
    /**
     * Shows categoryArrayList as a single horizontal row, except that shouldSeeAllVisible swaps in
     * a two-column staggered grid when the user has no past grievances.
     */
    private RecyclerView mReportGrievance;
    private RecyclerView mOtherArticles;
    /**
     * Each of these three section containers holds its own id_tv_header and id_tv_seeAll views, so
     * those ids are looked up inside a container rather than in mView.
     */
    private View mOtherArticlesLayout;
    private View mReportGrievancesLayout;
    private View mPastGrievancesLayout;
    private View mView;
    /**
     * The spinner is turned on before every landing load and turned off on a cache hit or by any
     * of the three network callbacks.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ConstraintLayout errorLayout;
    private TextView tvSeeAllPastGrivances;
    private TextView tvSeeAllReportGrievances;
    private TextView pastGrievancesTitle;
    private SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Replaced by shouldSeeAllVisible with a grid-mode adapter when there are no past grievances,
     * so it is not always the adapter created in parseLandingInfo.
     */
    private GrievanceTypeListItemAdapter mAdapter;
    private ScrollView mScrollView;
    /**
     * Shared by reference with the category adapter and handed to ViewAllDepartmentsActivity on
     * "see all"; parseLandingInfo only appends to it, so every refetch clears it first.
     */
    private ArrayList<Category> categoryArrayList;
    private String mMobileNumber;
    private String mUserId;
    /**
     * Same ownership as categoryArrayList: the past-grievances adapter reads this list,
     * parseLandingInfo appends to it and each refresh path clears it beforehand.
     */
    private ArrayList<PastGrievanceDataModel> mPastGrievanceDataModelArrayList;
    private JSONObject jsonObject;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Obtained here because onCreate runs before onCreateView, where init already reads the
        // user id and mobile from it.
        sharedPreferenceHelper = SharedPreferenceHelper.getInstance(getActivity());
        Timber.i("--Color"+ContextCompat.getColor(getActivity(),R.color.colorPrimary));


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated before the try block so a view is returned even if wiring it up
        // fails.
        mView = inflater.inflate(R.layout.activity_home_screen, container, false);

        // Any exception in these steps is only printed, and the partly wired view is still
        // returned below.
        try
        {

            // init must run before the first fetch, since the fetch paths append to the lists it
            // creates.
            init();
            // findViews must come before the next calls, which look up children of the section
            // containers it assigns.
            findViews();
            Util.checkCacheExpiration(getActivity(), 0);

            // Runs before setHeaderNames because setMargins there uses the see-all text views this
            // call assigns; in the other order they would still be null.
            seeAllGrievanceTypes();

            setHeaderNames();

            // The spinner is shown up front; fetchGrievances turns it off at once when the cache
            // can be used.
            mSwipeRefreshLayout.setRefreshing(true);
            fetchGrievances();
            addPulltoRefreshListener();
            // The popup request is independent of the landing load; its reply can arrive in either
            // order relative to the home data.
            fetchPopUpData();

        } catch (Exception e)
        {
            e.printStackTrace();
        }


        return mView;
    }

    private void fetchPopUpData()
    {
        /*
        1.If popupShownTime = 0 i.e., first time then call API
        2.Otherwise call API only when more than the snooze time has passed since the popup was shown
        * */
        long currentTimeInMillis = System.currentTimeMillis();
        // Worked case: shown time T and snooze 1,800,000 ms; at T + 1,000,000 no request is made,
        // while at T + 2,000,000 the elapsed time exceeds the snooze and the popup is requested
        // again.
        long popShownTime = SharedPreferenceHelper.getInstance(getActivity()).getPopUpShownTime();
        long popSnoozeTime = SharedPreferenceHelper.getInstance(getActivity()).getPopUpSnoozeTime();

        // A zero shown time means no popup has been recorded yet, so the request is made without
        // checking elapsed time; both branches send the same request.
        if (SharedPreferenceHelper.getInstance(getActivity()).getPopUpShownTime() == 0)
        {
            ApiService apiService = ApiHelper.getClient().create(ApiService.class);
            Call<Object> call = apiService.getPopupData(SharedPreferenceHelper
                    .getInstance(getActivity()).getUserId(), Util.getTrackingInfo(getActivity()));
            ApiHelper.execute(call, this, Constants.CODES.GET_POPUP_DATA);

        } else if (currentTimeInMillis - popShownTime > popSnoozeTime)
        {

            ApiService apiService = ApiHelper.getClient().create(ApiService.class);
            Call<Object> call = apiService.getPopupData(SharedPreferenceHelper
                    .getInstance(getActivity()).getUserId(), Util.getTrackingInfo(getActivity()));
            ApiHelper.execute(call, this, Constants.CODES.GET_POPUP_DATA);

        }
    }

    /**
     * Shows the dialog first and then fills or hides each part depending on which fields
     * parsePopData set; a part whose model field is null has its view set to GONE.
     */
    private void showPopUp(final PopUpInfoModel popUpInfoModel) throws Exception
    {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());


        View dialogView = getLayoutInflater().inflate(R.layout.alert_updates, null);
        dialogBuilder.setView(dialogView);


        final ImageView imageContent = (ImageView) dialogView.findViewById(R.id.id_im_image_content);
        final LinearLayout imageLayout = (LinearLayout) dialogView.findViewById(R.id.id_image_layout);
        TextView tvHeading = (TextView) dialogView.findViewById(R.id.id_tv_heading);
        TextView tvTextContent = (TextView) dialogView.findViewById(R.id.id_tv_text_content);
        Button alertButton = (Button) dialogView.findViewById(R.id.id_btn);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.id_tv_cancel);
        final LinearLayout rootView = (LinearLayout) dialogView.findViewById(R.id.root);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        // When the popup cannot be closed, the cancel label is hidden and back-press or outside
        // taps do not dismiss it, leaving the action button as the only way out if present.
        if (popUpInfoModel.getCanBeClosed())
        {
            alertDialog.setCancelable(true);
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setOnClickListener(view -> alertDialog.dismiss());
        } else
        {
            tvCancel.setVisibility(View.GONE);
            alertDialog.setCancelable(false);
        }

        if (popUpInfoModel.getImage() != null)
        {

            // The image size depends on the root's width, which is only known after layout, so
            // loading waits for the first global layout pass.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // Removed at once so the image is requested only on the first layout pass and
                    // not on every later one.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Height keeps a 1.6 width-to-height ratio; for a root 800 px wide the image
                    // is resized to 800 by 500.
                    Number imageHeight = rootView.getWidth() / 1.6;
                    // resized, defaulted to 0 by parsePopData, selects which media path the image
                    // name is appended to: 1 picks the cached-popup path, anything else the upload
                    // path.
                    if (popUpInfoModel.getResized().intValue() == 1)
                    {
                        Picasso
                                .with(getActivity())
                                .load(Constants.BASE_MEDIA_URL + Constants.IMAGE_CACHED_POPUP + popUpInfoModel.getImage())
                                .resize(rootView.getWidth(), imageHeight.intValue())
                                .into(imageContent);
                    } else
                    {
                        Picasso
                                .with(getActivity())
                                .load(Constants.BASE_MEDIA_URL + Constants.UPLOAD_POPUPS + popUpInfoModel.getImage())
                                .resize(rootView.getWidth(), imageHeight.intValue())
                                .into(imageContent);
                    }
                }
            });


        } else
        {
            imageLayout.setVisibility(View.GONE);
        }
        if (popUpInfoModel.getHeading() != null)
        {
            // getLocalizationText picks the English or Telugu text from the Heading by the saved
            // language selection.
            tvHeading.setText(getLocalizationText(popUpInfoModel.getHeading()));
        } else
        {
            tvHeading.setVisibility(View.GONE);
        }

        if (popUpInfoModel.getDescription() != null)
        {
            tvTextContent.setText(getLocalizationText(popUpInfoModel.getDescription()));
            // Makes long descriptions scroll inside the dialog instead of stretching it.
            tvTextContent.setMovementMethod(new ScrollingMovementMethod());
        } else
        {
            tvTextContent.setVisibility(View.GONE);
        }

        if (popUpInfoModel.getButton() != null)
        {

            alertButton.setText(getLocalizationText(popUpInfoModel.getButton()));
            // setButtonColor parses the stored color string; an unparseable string throws out of
            // showPopUp, and onSuccess logs it.
            alertButton.setBackgroundColor(setButtonColor(popUpInfoModel));
            alertButton.setTextColor(Color.WHITE);
            // The dialog is dismissed after the action whether or not the action threw, so the
            // popup never stays open after a tap.
            alertButton.setOnClickListener(view ->
            {
                try
                {

                    onPositiveButtonClicked(popUpInfoModel);
                } catch (Exception e)
                {
                    alertDialog.dismiss();
                    e.printStackTrace();
                } finally
                {
                    alertDialog.dismiss();
                }
            });

            String languaguePref = SharedPreferenceHelper.getInstance(getActivity()).getSelectedLangSelection();
            // The cancel label uses Telugu only when that language is selected and a Telugu text
            // exists, falling back to English otherwise; it is set only when the popup has a
            // button.
            if (languaguePref.equalsIgnoreCase(Constants.TELUGU_LANGUAGE_CODE) && popUpInfoModel.getButton().getCancel().getTe() != null)
            {
                tvCancel.setText(popUpInfoModel.getButton().getCancel().getTe());
            } else
            {
                tvCancel.setText(popUpInfoModel.getButton().getCancel().getEn());
            }

        } else
        {
            alertButton.setVisibility(View.GONE);
        }

    }

    /**
     * Dispatches on the action type, compared without regard to case: update opens the store page,
     * screen opens an app screen, url opens ref1, logout signs out; any other type does nothing.
     */
    private void onPositiveButtonClicked(PopUpInfoModel popUpInfoModel) throws Exception
    {
        if (popUpInfoModel.getButton().getAction() != null)
        {

            Action action = popUpInfoModel.getButton().getAction();

            if (action.getType().equalsIgnoreCase("update"))
            {
                //play store
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.calvovan")));


            } else if (action.getType().equalsIgnoreCase("screen"))
            {

                navigateToScreens(action);

            } else if (action.getType().equalsIgnoreCase("url"))
            {

                navigateToURL(action);

            } else if (action.getType().equalsIgnoreCase("logout"))
            {

                navigateToLogout(action);

            }

        }
    }

    /**
     * If logout throws a NullPointerException, only the cached landing info is cleared; either way
     * the host activity finishes and language selection starts.
     */
    private void navigateToLogout(Action action) throws Exception
    {

        try
        {
            SharedPreferenceHelper.getInstance(getActivity()).logout();

        } catch (NullPointerException e)
        {
            SharedPreferenceHelper.getInstance(getActivity()).saveLandingInfo("");
        }
        getActivity().finish();
        startActivity(new Intent(getActivity(), LanguageSelectonActivity.class));
    }

    private void navigateToURL(Action action)
    {
        // ref1 is used directly as the URI for a view intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.getRef1()));
        startActivity(intent);
    }

    /**
     * ref1 names the target screen; only grievance_details uses ref2, as the grievance id. An
     * unmatched ref1 starts nothing.
     */
    private void navigateToScreens(Action action) throws Exception
    {

        if (action.getRef1().equalsIgnoreCase("grievance_details"))
        {

            // FROM is set to the notification-screen marker, so the detail screen is opened as if
            // from a notification.
            startActivity(new Intent(getActivity(), GrievanceDetailActivity.class)
                    .putExtra(Constants.USER_ID, SharedPreferenceHelper.getInstance(getActivity()).getUserId())
                    .putExtra(Constants.FROM, "Notification_screen")
                    .putExtra(Constants.GRIEVANCES_ID_KEY, action.getRef2()));


        } else if (action.getRef1().equalsIgnoreCase("profile_update"))
        {

            startActivity(new Intent(getActivity(), ProfileScreenActivity.class)
                    .putExtra(Constants.FROM, "Notification_screen")
                    .putExtra(Constants.USER_ID, SharedPreferenceHelper.getInstance(getActivity()).getUserId()));


        } else if (action.getRef1().equalsIgnoreCase("message_screen"))
        {
            startActivity(new Intent(getActivity(), OfficerConversationActivity.class));


        } else if (action.getRef1().equalsIgnoreCase("notifications"))
        {

            startActivity(new Intent(getActivity(), NotificationsActivity.class));


        }


    }

    private int setButtonColor(PopUpInfoModel popUpInfoModel)
    {

        // parseColor accepts color strings such as a hex "#RRGGBB"; parsePopData supplies a
        // default when the server sends none.
        Timber.i("Parse color" + Color.parseColor(popUpInfoModel.getButton().getColor()));
        return Color.parseColor(popUpInfoModel.getButton().getColor());

    }

    /**
     * Only the English code selects English texts; any other saved selection selects Telugu.
     * Button texts fall back to R.string.text_ok when the chosen text is null, and an object of
     * any other type yields null.
     */
    private String getLocalizationText(Object popUpPart)
    {
        String languaguePref = SharedPreferenceHelper.getInstance(getActivity()).getSelectedLangSelection();
        if (languaguePref.equalsIgnoreCase(Constants.ENGLISH_LANGUAGE_CODE))
        {
            if (popUpPart instanceof Heading)
            {

                Heading popUpInfoModelForHeading = (Heading) popUpPart;
                return popUpInfoModelForHeading.getEn();

            } else if (popUpPart instanceof Description)
            {
                Description popUpInfoModelForDescription = (Description) popUpPart;
                return popUpInfoModelForDescription.getEn();

            } else if (popUpPart instanceof com.calvovan.model.Button)
            {

                com.calvovan.model.Button popUpInfoModelForButton = (com.calvovan.model.Button) popUpPart;
                return popUpInfoModelForButton.getContinue().getEn() == null ? getResources().getString(R.string.text_ok) : popUpInfoModelForButton.getContinue().getEn();


            }

        } else
        {
            if (popUpPart instanceof Heading)
            {

                Heading popUpInfoModelForHeading = (Heading) popUpPart;
                return popUpInfoModelForHeading.getTe();

            } else if (popUpPart instanceof Description)
            {
                Description popUpInfoModelForDescription = (Description) popUpPart;
                return popUpInfoModelForDescription.getTe();

            } else if (popUpPart instanceof com.calvovan.model.Button)
            {

                com.calvovan.model.Button popUpInfoModelForButton = (com.calvovan.model.Button) popUpPart;
                return popUpInfoModelForButton.getContinue().getTe() == null ? getResources().getString(R.string.text_ok) : popUpInfoModelForButton.getContinue().getTe();


            }
        }

        return null;

    }

    /*
    Reload the landing data when another screen has flagged a refresh or a location change.
    * */
    @Override
    public void onResume()
    {
        super.onResume();
        // The refresh flag is checked first; if both flags are set, only it is cleared here, so
        // the location flag causes another refresh on the next resume.
        if (Constants.IS_REFRESH_REQUIRED)
        {
            refreshScreen();
            Constants.IS_REFRESH_REQUIRED = false;

        } else if (Constants.IS_LOCATION_CHANGED)
        {
            refreshScreen();
            Constants.IS_LOCATION_CHANGED = false;

        }
    }

    /*
    * Clear the mPastGrievanceDataModel and category arraylist before refreshing
    * */
    private void refreshScreen()
    {

        //Clear everything before refreshing
        mSwipeRefreshLayout.setRefreshing(true);
        // Clearing is needed because parseLandingInfo appends to both lists; the cache is kept, so
        // fetchGrievances may reload from it.
        categoryArrayList.clear();
        mPastGrievanceDataModelArrayList.clear();

        fetchGrievances();
    }


    private void init()
    {
        // Fresh lists for this view; the adapters created later hold these same instances.
        categoryArrayList = new ArrayList<>();
        mMobileNumber = sharedPreferenceHelper.getUserMobile();
        mPastGrievanceDataModelArrayList = new ArrayList<>();
        // Read once here; the branch in fetchGrievances for a cache without "user" uses this
        // value, while the empty-cache branch reads the id again.
        mUserId = sharedPreferenceHelper.getUserId();
    }

    private void seeAllGrievanceTypes()
    {
        tvSeeAllPastGrivances = (TextView) mPastGrievancesLayout.findViewById(R.id.id_tv_seeAll);
        tvSeeAllReportGrievances = (TextView) mReportGrievancesLayout.findViewById(R.id.id_tv_seeAll);
        TextView tvSeeAllOtherGrivances = (TextView) mOtherArticlesLayout.findViewById(R.id.id_tv_seeAll);

        tvSeeAllPastGrivances.setVisibility(View.GONE);//hidden until enough past grievances are loaded
        tvSeeAllPastGrivances.setOnClickListener(view -> startActivity(new Intent(getActivity(), ViewAllPastGrievances.class)));

        tvSeeAllReportGrievances.setOnClickListener(view ->
        {
            Bundle bundle = new Bundle();
            // The list is read at click time, so the activity receives whatever the latest parse
            // put in it.
            bundle.putSerializable("categories", categoryArrayList);
            startActivity(new Intent(getActivity(), ViewAllDepartmentsActivity.class).putExtra(Constants.BUNDLE_KEY, bundle));
        });

        tvSeeAllOtherGrivances.setOnClickListener(view -> {
        });
    }

    private void addPulltoRefreshListener()
    {
        // Unlike refreshScreen, this stores null as the landing info before refetching, so the
        // cached JSON is not reused.
        mSwipeRefreshLayout.setOnRefreshListener(() ->
        {
            categoryArrayList.clear();
            mPastGrievanceDataModelArrayList.clear();
            sharedPreferenceHelper.saveLandingInfo(null);
            fetchGrievances();
        });
    }

    /*
    Use the cached landing info when it holds user data, otherwise call the API
    */
    private void fetchGrievances()
    {
        // Shown first so a cache load is visible; both network branches hide it again until
        // onSuccess shows it.
        mScrollView.setVisibility(View.VISIBLE);
        String mJsonData = sharedPreferenceHelper.getSavedLandingInfo();
        if (!mJsonData.isEmpty())
        {
            try
            {
                final JSONObject jsonObject = new JSONObject(mJsonData);
                // Cached data without a "user" key is treated as unusable and replaced by a fresh
                // home-data request.
                if (jsonObject.has("user"))
                {
                    // Reading the cache keeps the time it was fetched at, so it still expires.
                    long cacheTime = sharedPreferenceHelper.getInitialCacheTime();
                    parseLandingInfo(jsonObject);
                    sharedPreferenceHelper.saveInitialCacheTime(cacheTime);
                    mSwipeRefreshLayout.setRefreshing(false);

                } else
                {
                    mScrollView.setVisibility(View.INVISIBLE);
                    ApiService apiService = ApiHelper.getClient().create(ApiService.class);
                    ApiHelper.execute(apiService.getHomeScreenInfo(mUserId, Util.getTrackingInfo(getActivity())), this, Constants.CODES.GET_HOME_DATA);
                }


            } catch (JSONException e)
            {
                // A cache that fails to parse is logged and dropped, and the landing data is
                // fetched afresh.
                Crashlytics.logException(new Exception(e));
                // Blanking the cache before refreshScreen makes the following fetchGrievances take
                // the empty-cache branch, so it asks the API instead of parsing the bad JSON again
                // and looping.
                sharedPreferenceHelper.saveLandingInfo("");
                refreshScreen();
            }
        } else
        {
            mSwipeRefreshLayout.setRefreshing(true);
            mScrollView.setVisibility(View.INVISIBLE);
            ApiService apiService = ApiHelper.getClient().create(ApiService.class);
            // The user id is read fresh here rather than from mUserId.
            Call<Object> call = apiService.getHomeScreenInfo(sharedPreferenceHelper.getUserId(), Util.getTrackingInfo(getActivity()));
            ApiHelper.execute(call, this, Constants.CODES.GET_HOME_DATA);
        }
    }

    private void setHeaderNames()
    {
        pastGrievancesTitle = (TextView) mPastGrievancesLayout.findViewById(R.id.id_tv_header);
        pastGrievancesTitle.setText(getResources().getString(R.string.text_reported_grievances));
        // Requires tvSeeAllPastGrivances, which seeAllGrievanceTypes assigns.
        setMargins(pastGrievancesTitle, tvSeeAllPastGrivances);

        TextView reportGrievancesTitle = (TextView) mReportGrievancesLayout.findViewById(R.id.id_tv_header);
        reportGrievancesTitle.setText(getResources().getString(R.string.text_report_a_new_grievance));
        setMargins(reportGrievancesTitle, tvSeeAllReportGrievances);


        // The other-articles header gets no margin adjustment, unlike the two above.
        TextView otherArticlesTitle = (TextView) mOtherArticlesLayout.findViewById(R.id.id_tv_header);
        otherArticlesTitle.setText(getResources().getString(R.string.text_other_articles));
    }


    /**
     * Gives the header a left margin and the see-all label a right margin of the same constant,
     * both with the same bottom margin and equal layout weight.
     */
    private void setMargins(TextView subHeader, TextView seeAll)
    {
        LinearLayout.LayoutParams subHeaderLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        subHeaderLayoutParams.setMargins(Constants.CARD_LEFT_RIGHT_MARGIN, 0, 0, Constants.HEADER_BOTTOM_MARGIN);
        subHeader.setLayoutParams(subHeaderLayoutParams);

        LinearLayout.LayoutParams seeAllParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        seeAllParams.setMargins(0, 0, Constants.CARD_LEFT_RIGHT_MARGIN, Constants.HEADER_BOTTOM_MARGIN);
        seeAll.setLayoutParams(seeAllParams);
    }

    private void findViews()
    {
        mPastGrievancesLayout = mView.findViewById(R.id.layout_past_grievances);
        mReportGrievancesLayout = mView.findViewById(R.id.layout_report_grievances);
        mOtherArticlesLayout = mView.findViewById(R.id.layout_other_articles);

        mSwipeRefreshLayout = mView.findViewById(R.id.id_swipe_to_refresh);
        errorLayout = mView.findViewById(R.id.id_error_layout);

        mPastGrievances = mView.findViewById(R.id.id_rcv_past_grievances);
        mReportGrievance = mView.findViewById(R.id.id_rcv_report_grievance);
        mOtherArticles = mView.findViewById(R.id.id_rcv_other_articles);

        mScrollView = mView.findViewById(R.id.id_scv_scrollview);
    }

    /**
     * Required keys throw JSONException when absent (user with id, mobile and grievances.data, and
     * top-level categories), and the exception reaches the caller. Optional user fields are saved
     * only when present.
     */
    private void parseLandingInfo(JSONObject jsonObject) throws JSONException
    {

        JSONObject jsonObjectUser = jsonObject.getJSONObject("user");
        // The whole response is written back to the cache together with a new cache time;
        // fetchGrievances puts back the old time when the data came from the cache.
        SharedPreferenceHelper.getInstance(getActivity()).saveLandingInfo(jsonObject.toString());
        SharedPreferenceHelper.getInstance(getActivity()).saveInitialCacheTime(System.currentTimeMillis());

        // The numeric id is stored as a string, which the API calls read back through getUserId.
        sharedPreferenceHelper.saveUserId(Integer.toString(jsonObjectUser.getInt("id")));
        sharedPreferenceHelper.saveUserMobile(jsonObjectUser.getString("mobile"));

        if (jsonObjectUser.has("name"))
        {
            sharedPreferenceHelper.saveUserName(jsonObjectUser.getString("name"));
        }

        if (jsonObjectUser.has("email"))
        {
            sharedPreferenceHelper.saveUserEmail(jsonObjectUser.getString("email"));
        }

        // Village is optional, but when present its id and translation are required; mandal is
        // optional within it.
        if (jsonObjectUser.has("village"))
        {
            JSONObject jsonObjectVillage = jsonObjectUser.getJSONObject("village");
            sharedPreferenceHelper.saveVillageId(Integer.toString(jsonObjectVillage.getInt("id")));
            sharedPreferenceHelper.saveVillageNameTranslation(jsonObjectVillage.getJSONObject("translation").toString());

            if (jsonObjectVillage.has("mandal"))
            {
                JSONObject jsonObjectMandal = jsonObjectVillage.getJSONObject("mandal");
                sharedPreferenceHelper.saveMandalId(jsonObjectMandal.getString("id"));
                sharedPreferenceHelper.saveMandalNameTranslation(jsonObjectMandal.getJSONObject("translation").toString());
            }
        }

        if (jsonObject.has("attachment_needed_grievance_types"))
        {
            JSONArray jsonArrayAttachmentsNeededIds = jsonObject.getJSONArray("attachment_needed_grievance_types");
            // An empty or missing array leaves the previously saved set of ids untouched rather
            // than clearing it.
            if (jsonArrayAttachmentsNeededIds.length() > 0)
            {

                Set<String> setOfIds = new HashSet<>();
                for (int i = 0; i < jsonArrayAttachmentsNeededIds.length(); i++)
                {
                    // Ids are kept as strings in a Set, so duplicate ids in the array collapse
                    // into one entry.
                    setOfIds.add("" + jsonArrayAttachmentsNeededIds.getInt(i));
                }
                sharedPreferenceHelper.saveMandatoryGrievanceIds(setOfIds);

            }
        }

        //-------------------configuring past grievances--------------
        JSONArray jsonArrayData = jsonObjectUser.getJSONObject("grievances").getJSONArray("data");
        // Each grievance needs id, created_at, status and a category with image, id and
        // translation; comment is optional.
        for (int i = 0; i < jsonArrayData.length(); i++)
        {
            PastGrievanceDataModel pastGrievanceDataModel = new PastGrievanceDataModel();

            if (jsonArrayData.getJSONObject(i).has("comment"))
            {
                pastGrievanceDataModel.setComment(jsonArrayData.getJSONObject(i).getString("comment"));
            }

            pastGrievanceDataModel.setId(jsonArrayData.getJSONObject(i)
                    .getInt("id"));
            pastGrievanceDataModel.setCreatedAt(jsonArrayData.getJSONObject(i)
                    .getString("created_at"));
            pastGrievanceDataModel.setStatus(jsonArrayData.getJSONObject(i)
                    .getString("status"));
            JSONObject jsonObjectCategory = jsonArrayData.getJSONObject(i).getJSONObject("category");
            Category category = new Category();
            category.setImage(jsonObjectCategory.getString("image"));
            category.setId(jsonObjectCategory.getInt("id"));
            Translation categoryTranslation = new Translation();
            JSONObject jsonObjectTranslation = jsonObjectCategory.getJSONObject("translation");
            categoryTranslation.setEn(jsonObjectTranslation.getString(Constants.ENGLISH_LANGUAGE_CODE));

            // When a Telugu text is missing, the English text is copied in so both languages
            // always hold a value.
            if (jsonObjectTranslation.has(Constants.TELUGU_LANGUAGE_CODE))
            {
                categoryTranslation.setTe(jsonObjectTranslation.getString(Constants.TELUGU_LANGUAGE_CODE));
            } else
            {
                categoryTranslation.setTe(jsonObjectTranslation.getString(Constants.ENGLISH_LANGUAGE_CODE));
            }

            category.setTranslation(categoryTranslation);
            pastGrievanceDataModel.setCategory(category);
            mPastGrievanceDataModelArrayList.add(pastGrievanceDataModel);
        }

        // A new adapter is built on each parse over the shared list; the false flag is passed as
        // given.
        PastGrievancesListItemAdapter mPastGrievancesAdapter = new PastGrievancesListItemAdapter(mPastGrievanceDataModelArrayList, getActivity(), false);
        LinearLayoutManager pastGrievancesLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);//single row horizontal scroll

        mPastGrievances.setLayoutManager(pastGrievancesLayoutManager);
        mPastGrievances.setAdapter(mPastGrievancesAdapter);

        //-------------------configuring report grievances---------------------------
        JSONArray jsonArrayCategories = jsonObject.getJSONArray("categories");

        // Each category needs translation, image, id and a grievance_types array; the same
        // Telugu-from-English fallback applies to categories and their types.
        for (int i = 0; i < jsonArrayCategories.length(); i++)
        {
            JSONObject jsonObjectCategory = (JSONObject) jsonArrayCategories.get(i);

            Translation translation = new Translation();
            translation.setEn(jsonObjectCategory.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));

            if (jsonObjectCategory.getJSONObject("translation").has(Constants.TELUGU_LANGUAGE_CODE))
            {
                translation.setTe(jsonObjectCategory.getJSONObject("translation").getString(Constants.TELUGU_LANGUAGE_CODE));

            } else
            {
                translation.setTe(jsonObjectCategory.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));

            }

            Category category = new Category();
            category.setImage(jsonObjectCategory.getString("image"));
            category.setTranslation(translation);
            category.setId(jsonObjectCategory.getInt("id"));

            JSONArray jsonArrayGrievanceTypes = jsonObjectCategory.getJSONArray("grievance_types");
            List<GrievanceType> grievanceTypeList = new ArrayList<>();

            for (int j = 0; j < jsonArrayGrievanceTypes.length(); j++)
            {
                JSONObject jsonObjectGrievanceType = jsonArrayGrievanceTypes.getJSONObject(j);
                GrievanceType grievanceType = new GrievanceType();
                Translation grievanceTranslation = new Translation();

                grievanceTranslation.setEn(jsonObjectGrievanceType.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));

                if (jsonObjectGrievanceType.getJSONObject("translation").has(Constants.TELUGU_LANGUAGE_CODE))
                {
                    grievanceTranslation.setTe(jsonObjectGrievanceType.getJSONObject("translation").getString(Constants.TELUGU_LANGUAGE_CODE));
                } else
                {
                    grievanceTranslation.setTe(jsonObjectGrievanceType.getJSONObject("translation").getString(Constants.ENGLISH_LANGUAGE_CODE));
                }

                grievanceType.setId(jsonObjectGrievanceType.getInt("id"));
                grievanceType.setTranslation(grievanceTranslation);

                grievanceTypeList.add(grievanceType);
            }

            category.setGrievanceTypes(grievanceTypeList);
            categoryArrayList.add(category);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);//single row horizontal scroll
        mReportGrievance.setLayoutManager(layoutManager);
        // Built in row mode; shouldSeeAllVisible may replace it right after with grid mode.
        mAdapter = new GrievanceTypeListItemAdapter(categoryArrayList, getActivity(), false);
        mReportGrievance.setAdapter(mAdapter);

        // The count of past grievances from this response decides which section controls are
        // visible.
        shouldSeeAllVisible(jsonArrayData.length());
        // Posted after every parse, including one read from the cache.
        postDeviceToken();
    }

    /**
     * Sends whatever device token is stored, which may be null, for the stored user; the reply
     * comes back as POST_DEVICE_TOKEN and onSuccess does nothing with it.
     */
    private void postDeviceToken()
    {

        //Api Call
        ApiService apiService = ApiHelper.getClient().create(ApiService.class);
        PostToken postToken = new PostToken();
        Timber.e("---> device token available: " + (sharedPreferenceHelper.getFirebaseID() != null));
        postToken.setToken(sharedPreferenceHelper.getFirebaseID());
        ApiHelper.execute(apiService.postDeviceToken(sharedPreferenceHelper.getUserId(), postToken, Util.getTrackingInfo(getActivity())), this, Constants.CODES.POST_DEVICE_TOKEN);

    }

    /**
     * With 5 or more grievances the past header and its see-all show; with 1 to 4 the past header
     * and the report see-all show but the past see-all is hidden; with 0 both headers' controls
     * hide and categories switch to a grid.
     */
    private void shouldSeeAllVisible(int pastGrievancesCount)
    {
        // In this branch the report see-all label is left as it was.
        if (pastGrievancesCount > 4)
        {
            pastGrievancesTitle.setVisibility(View.VISIBLE);
            tvSeeAllPastGrivances.setVisibility(View.VISIBLE);

        } else if (pastGrievancesCount == 0)
        {
            pastGrievancesTitle.setVisibility(View.GONE);
            tvSeeAllPastGrivances.setVisibility(View.GONE);
            tvSeeAllReportGrievances.setVisibility(View.GONE);

            // With no past grievances, categories fill the screen as a two-column vertical grid
            // with 10 dp side padding, and the adapter is rebuilt with the grid flag true.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

            mReportGrievance.setLayoutManager(layoutManager);
            int padding = Math.round(Util.convertDpToPixel(10, getActivity()));
            mReportGrievance.setPadding(padding, 0, padding, 0);
            mAdapter = new GrievanceTypeListItemAdapter(categoryArrayList, getActivity(), true);
            mReportGrievance.setAdapter(mAdapter);

        } else
        {
            pastGrievancesTitle.setVisibility(View.VISIBLE);
            tvSeeAllPastGrivances.setVisibility(View.GONE);
            tvSeeAllReportGrievances.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or missing popup key means nothing to show. Inside it, heading and description need
     * both language keys, and a present button needs continue, cancel and action objects; a
     * missing required key throws and onSuccess logs it without showing anything.
     */
    private void parsePopData(JSONObject popUpJsonObject) throws Exception
    {
        if (!popUpJsonObject.isNull("popup"))
        {

            JSONObject jsonObject = popUpJsonObject.getJSONObject("popup");
            PopUpInfoModel popUpInfoModel = new PopUpInfoModel();
            if (!jsonObject.isNull("id"))
            {
                int popUpID = jsonObject.getInt("id");
                popUpInfoModel.setId(popUpID);
            }

            // Defaults to 0 so showPopUp's resized check always has a value and takes the upload
            // path.
            if (!jsonObject.isNull("resized"))
            {
                popUpInfoModel.setResized(jsonObject.getInt("resized"));
            } else
            {
                popUpInfoModel.setResized(0);
            }

            if (!jsonObject.isNull("image"))
            {
                String imageUrl = jsonObject.getString("image");
                popUpInfoModel.setImage(imageUrl);
            }

            Heading heading = new Heading();
            if (!jsonObject.isNull("heading"))
            {
                JSONObject jsonObjectHeading = jsonObject.getJSONObject("heading");
                heading.setEn(jsonObjectHeading.getString(Constants.ENGLISH_LANGUAGE_CODE));
                heading.setTe(jsonObjectHeading.getString(Constants.TELUGU_LANGUAGE_CODE));
                popUpInfoModel.setHeading(heading);
            }

            com.calvovan.model.Button button = new com.calvovan.model.Button();
            if (!jsonObject.isNull("button"))
            {
                //initializing Continue object
                Continue mContinue = new Continue();

                //Checking whether button.continue has an English text
                if (!jsonObject.getJSONObject("button").getJSONObject("continue").isNull(Constants.ENGLISH_LANGUAGE_CODE))
                {
                    // When the English continue text exists the Telugu key is also required; when
                    // it is null both languages get the same default label.
                    mContinue.setEn(jsonObject.getJSONObject("button").getJSONObject("continue").getString(Constants.ENGLISH_LANGUAGE_CODE));
                    mContinue.setTe(jsonObject.getJSONObject("button").getJSONObject("continue").getString(Constants.TELUGU_LANGUAGE_CODE));
                } else
                {
                    mContinue.setEn("Ok");
                    mContinue.setTe("Ok");
                }

                Cancel cancel = new Cancel();
                // The cancel texts follow the same rule as continue, with their own default.
                if (!jsonObject.getJSONObject("button").getJSONObject("cancel").isNull(Constants.ENGLISH_LANGUAGE_CODE))
                {
                    cancel.setEn(jsonObject.getJSONObject("button").getJSONObject("cancel").getString(Constants.ENGLISH_LANGUAGE_CODE));
                    cancel.setTe(jsonObject.getJSONObject("button").getJSONObject("cancel").getString(Constants.TELUGU_LANGUAGE_CODE));
                } else
                {
                    cancel.setEn("Cancel");
                    cancel.setTe("Cancel");
                }

                button.setContinue(mContinue);
                button.setCancel(cancel);

                // A missing color gets a fixed default so setButtonColor always has a string to
                // parse.
                if (!jsonObject.getJSONObject("button").isNull("color"))
                {
                    button.setColor(jsonObject.getJSONObject("button").getString("color"));
                } else
                {
                    button.setColor("#14662D");
                }
                //Action object initialization
                Action action = new Action();
                // Each action field is optional, so type or ref1 may stay unset and be null when
                // onPositiveButtonClicked reads them.
                JSONObject jsonActionObject = jsonObject.getJSONObject("button").getJSONObject("action");
                if (!jsonActionObject.isNull("type"))
                {
                    action.setType(jsonActionObject.getString("type"));
                }
                if (!jsonActionObject.isNull("ref1"))
                {
                    action.setRef1(jsonActionObject.getString("ref1"));
                }
                if (!jsonActionObject.isNull("ref2"))
                {
                    action.setRef2(jsonActionObject.getString("ref2"));

                }
                if (!jsonActionObject.isNull("ref3"))
                {
                    action.setRef3(jsonActionObject.getString("ref3"));
                }

                button.setAction(action);

            }

            if (!jsonObject.isNull("description"))
            {
                Description description = new Description();
                description.setEn(jsonObject.getJSONObject("description").getString(Constants.ENGLISH_LANGUAGE_CODE));
                description.setTe(jsonObject.getJSONObject("description").getString(Constants.TELUGU_LANGUAGE_CODE));
                popUpInfoModel.setDescription(description);
            }

            // can_be_closed and snooze_time are required; their absence throws before the popup is
            // shown or recorded.
            popUpInfoModel.setCanBeClosed(jsonObject.getBoolean("can_be_closed"));//boolean
            popUpInfoModel.setSnoozeTime(jsonObject.getInt("snooze_time"));
            if (!jsonObject.isNull("expiry_time"))
            {
                popUpInfoModel.setExpiryTime(jsonObject.getString("expiry_time"));
            }
            popUpInfoModel.setButton(button);


            // A hidden popup is neither recorded nor shown, so the shown time stays as it was and
            // the next check may request again.
            if (!jsonObject.getBoolean("is_hidden"))
            {
                //Convert Mins to Millis
                long snoozeTime = getTimeToBeSnoozedInMillis(popUpInfoModel.getSnoozeTime());
                // The snooze length and the moment of showing are saved together;
                // fetchPopUpData compares the time elapsed since this moment against this
                // length before asking for another popup.
                SharedPreferenceHelper.getInstance(getActivity()).savePopUpSnoozeTime(snoozeTime, System.currentTimeMillis());
                // The shown time is saved before showPopUp, so a failure while rendering still
                // starts the snooze.
                showPopUp(popUpInfoModel);


            }
        }

    }

    private long getTimeToBeSnoozedInMillis(Integer snoozeTime)
    {
        // The product is computed as a long, so large minute counts do not overflow int; 30
        // minutes gives 1,800,000 ms.
        Long timeInMins = snoozeTime.longValue();
        return timeInMins * 60000;
    }

    @Override
    public void onSuccess(int responseCode, Response<Object> response, int requestCode)
    {
        try
        {
            if (requestCode == Constants.CODES.GET_HOME_DATA)
            {
                // Undoes the INVISIBLE set while the home-data request was in flight.
                mScrollView.setVisibility(View.VISIBLE);

                if (mSwipeRefreshLayout.isRefreshing())
                {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // The response is turned back into a JSON string so the same parser serves cached
                // and fresh data.
                JSONObject jsonObject = new JSONObject(Util.toJsonString(response));
                parseLandingInfo(jsonObject);
            } else if (requestCode == Constants.CODES.GET_POPUP_DATA)
            {
                // The popup reply also stops the spinner, even though the spinner was started for
                // the landing load.
                if (mSwipeRefreshLayout.isRefreshing())
                {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                Timber.e(""+response.body());
                JSONObject jsonObject = new JSONObject(Util.toJsonString(response));
                parsePopData(jsonObject);
            }
        } catch (JSONException e)
        {
            // Parse errors from either reply are logged to Crashlytics and otherwise ignored, so
            // the screen keeps whatever it had.
            Crashlytics.logException(new Exception(e));

        } catch (Exception e)
        {
            Crashlytics.logException(new Exception(e));

        }
    }

    @Override
    public void onError(int responseCode, Response<Object> error, int requestCode)
    {
        // Stopping the spinner here lets the user pull to refresh again after an error reply.
        if (mSwipeRefreshLayout.isRefreshing())
        {
            mSwipeRefreshLayout.setRefreshing(false);

        }
        // The error body is logged through its toString form.
        Crashlytics.logException(new Exception(error.errorBody().toString()));

    }

    @Override
    public void onFailure(Throwable throwable, int requestCode)
    {
        // Util.handleFailures runs before the spinner stops and the throwable is logged.
        Util.handleFailures(throwable);
        if (mSwipeRefreshLayout.isRefreshing())
        {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        Crashlytics.logException(throwable);

    }
}
