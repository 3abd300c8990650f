/*
 * Inflates the grievance updates layout and does nothing more: it loads no data, and neither
 * constructor keeps any state.
 */
package com.calvovan.features.past_grievances.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvovan.R;

@SuppressLint("ValidFragment")
public class GrievanceUpdatesFragment extends Fragment {

    public GrievanceUpdatesFragment() {
    }

    @SuppressLint("ValidFragment")
    public GrievanceUpdatesFragment(int grievanceID) {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_grievance_updates,container,false);
    }
}
