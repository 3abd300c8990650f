/*
 * Shows a grievance summary header. Once its XML children are inflated, it caches four TextViews
 * by id, and bindTo fills them with the grievance number, category, location and posted time. The
 * lookups happen only in onFinishInflate, so bindTo and setTextSize must run after inflation;
 * before that, or when an id is absent from the layout, the fields are null and the calls throw.
 */
package com.calvovan.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvovan.R;

public class HeaderView extends LinearLayout {
    TextView grievanceNo;
    TextView grievanceCategory;
    TextView grievanceLocation;
    TextView grievancePostedTime;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        grievanceNo = findViewById(R.id.id_grievance_id);
        grievanceCategory = findViewById(R.id.id_grievance_category);
        grievanceLocation = findViewById(R.id.id_grievance_location);
        grievancePostedTime = findViewById(R.id.id_tv_grievance_time);
    }

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindTo(String grievanceNo, String categoryName, String locationOfGrievance, String grievancePostedDate) {
        this.grievanceNo.setText(grievanceNo);
        grievanceCategory.setText(categoryName);
        // A null location or date hides that row with GONE, so it takes no space instead of
        // showing an empty line.
        if (locationOfGrievance!=null)
            grievanceLocation.setText(locationOfGrievance);
        else
            grievanceLocation.setVisibility(GONE);
        if (grievancePostedDate!=null)
            grievancePostedTime.setText(grievancePostedDate);
        else
            grievancePostedTime.setVisibility(GONE);

    }

    public void setTextSize(float textSize){
        // COMPLEX_UNIT_PX takes raw pixels with no density scaling, so 24f stays 24 pixels on
        // every screen, and only the number view is resized.
        grievanceNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
