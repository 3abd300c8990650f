/*
 * Shows an introduction screen before the user messages an officer. After inflating the layout and
 * wiring the toolbar, it loads a circular officer picture and name chosen from the district id
 * stored in shared preferences. Tapping the button replaces this fragment with
 * YourMessageToOfficerFragment set up for a new conversation. Any exception during view creation
 * is logged to Crashlytics, and mView is returned as far as it was built.
 */
package com.calvovan.features.message_to_officer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.utils.CircleTransform;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;
import com.squareup.picasso.Picasso;

public class MessageToOfficerSuggestionFragment extends Fragment {

    private View mView;
    private Button mBtnSendMessageToCollector;
    private ImageView mOfficerDisplayPicture;
    private TextView mCollectorName;

    public MessageToOfficerSuggestionFragment() {
        //Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If inflation itself throws, mView stays null and onCreateView returns null.
        try {
            mView = inflater.inflate(R.layout.fragment_msg_to_collector_suggestion, container, false);
            findViews();
            showOfficerImage();
            // The arguments false and 0 make the next screen start a conversation with an officer
            // instead of posting into an existing thread.
            mBtnSendMessageToCollector.setOnClickListener(view -> {
                YourMessageToOfficerFragment yourMessageToOfficerFragment = YourMessageToOfficerFragment.getInstance(false, 0);
                Util.replace(yourMessageToOfficerFragment, getActivity());
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return mView;
    }

    /**
     * Must run after findViews, because it loads into mOfficerDisplayPicture. Only district id "1"
     * selects the first picture and name. Any other value, null included, selects the second,
     * because "1".equals(null) is false.
     */
    private void showOfficerImage() {
        String district_Id = SharedPreferenceHelper.getInstance(getActivity()).getDistrictId();
        mCollectorName = (TextView) mView.findViewById(R.id.id_tv_officer_name_collector);
        if ("1".equals(district_Id)) {
            // Picasso shows the dark profile drawable while loading and on error, and
            // CircleTransform crops the result to a circle.
            Picasso.with(getActivity())
                    .load(R.drawable.ic_collector)
                    .error(R.drawable.ic_profile_dark)
                    .placeholder(R.drawable.ic_profile_dark)
                    .transform(new CircleTransform())
                    .into(mOfficerDisplayPicture);
            mCollectorName.setText("Sri. Arun Verma, IAS");
        } else {
            Picasso.with(getActivity())
                    .load(R.drawable.ic_collector_rajath)
                    .error(R.drawable.ic_profile_dark)
                    .placeholder(R.drawable.ic_profile_dark)
                    .transform(new CircleTransform())
                    .into(mOfficerDisplayPicture);
            mCollectorName.setText("Sri. Mohan Das, IAS");
        }
    }

    /**
     * The toolbar is set up only when the layout contains one. The cast assumes the host is an
     * AppCompatActivity; otherwise a ClassCastException reaches the catch in onCreateView.
     */
    private void findViews() {
        mOfficerDisplayPicture = (ImageView) mView.findViewById(R.id.id_im_officer_dp);
        mBtnSendMessageToCollector = (Button) mView.findViewById(R.id.id_btn_send_otp);
        Toolbar toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setTitle(R.string.text_message_to_collector);
        }
    }
}
