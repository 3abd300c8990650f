/*
 * Shows one officer's profile from intent extras: name, designation, satisfaction rating and a
 * round avatar. onCreate finds the views, copies the extras into fields, then writes the fields
 * into the views; any exception on the way is logged and answered with the generic-issue toast.
 * Nothing is fetched apart from the avatar image, which Picasso loads asynchronously.
 */
package com.calvovan.features.past_grievances.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.base.BaseActivity;
import com.calvovan.utils.CircleTransform;
import com.calvovan.utils.Constants;
import com.squareup.picasso.Picasso;

public class OfficerDetailsActivity extends BaseActivity {

    private String mOfficerName;
    private String mOfficerDesignation;
    /**
     * Kept as text, such as "85", and shown with a percent sign as "85%".
     */
    private String mOfficerSatisfactoryPercentage;
    private String mOfficerAvatar;
    private ImageView mImOfficerDP;
    private TextView mTvOfficerName;
    private TextView mTvOfficerDesignation;
    private TextView mTvOfficerRating;

    @Override
    protected int getContentView() {
        return R.layout.activity_officer_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Views are found first because setOfficersData writes straight into them.
            findViews();
            getOfficersData();
            setOfficersData();
        } catch (Exception exception) {
            showToast(getResources().getString(R.string.text_generic_issue));
            Crashlytics.logException(exception);
        }
    }

    private void setOfficersData() {
        mTvOfficerName.setText(mOfficerName);
        mTvOfficerDesignation.setText(mOfficerDesignation);
        mTvOfficerRating.setText(mOfficerSatisfactoryPercentage + "%");

        // A rating of exactly "100" hides both the label and the value. If the extras were absent
        // this field is null and the call throws, which onCreate catches.
        if (mOfficerSatisfactoryPercentage.equalsIgnoreCase("100")) {
            findViewById(R.id.id_tv_satisfcation_rating).setVisibility(View.GONE);
            mTvOfficerRating.setVisibility(View.GONE);
        }

        try {
            // A non-empty URL is loaded with the default profile drawable as placeholder and error
            // image; otherwise that drawable itself is loaded, so both paths give a circular
            // picture through CircleTransform.
            if (mOfficerAvatar != null && !mOfficerAvatar.isEmpty()) {
                Picasso.with(this)
                        .load(mOfficerAvatar)
                        .error(R.drawable.ic_profile_dark)
                        .placeholder(R.drawable.ic_profile_dark)
                        .transform(new CircleTransform())
                        .into(mImOfficerDP);
            } else {
                Picasso.with(this)
                        .load(R.drawable.ic_profile_dark)
                        .error(R.drawable.ic_profile_dark)
                        .placeholder(R.drawable.ic_profile_dark)
                        .transform(new CircleTransform())
                        .into(mImOfficerDP);
            }
        } catch (Exception ex) {
            // a failed avatar load leaves the image view as it is
        }
    }

    private void getOfficersData() {
        // All four fields are read only when the name extra is present, otherwise they stay null.
        // The percentage uses a literal key, unlike the other three.
        if (getIntent().hasExtra(Constants.OFFICER_NAME)) {
            mOfficerName = getIntent().getStringExtra(Constants.OFFICER_NAME);
            mOfficerDesignation = getIntent().getStringExtra(Constants.OFFICER_DESIGNATION);
            mOfficerAvatar = getIntent().getStringExtra(Constants.OFFICER_AVATAR);
            mOfficerSatisfactoryPercentage = getIntent().getStringExtra("officer_satisfactory_percentage");
        }
    }

    private void findViews() {
        mImOfficerDP = (ImageView) findViewById(R.id.id_im_officer_dp);
        mTvOfficerName = (TextView) findViewById(R.id.id_tv_officer_name);
        mTvOfficerDesignation = (TextView) findViewById(R.id.id_tv_officer_desgination);
        mTvOfficerRating = (TextView) findViewById(R.id.id_tv_officer_rating);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Toolbar setup is skipped when the layout has none; setSupportActionBar must precede the
        // action bar calls.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(R.string.text_officer_Details);
        }
    }
}
