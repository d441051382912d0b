/*
 * Inflates the current-weather layout, binds its location, temperature, count and root views with
 * ButterKnife, and passes the root to Utility.applyArial.
 */
package com.jalrelor.craftsmanlg.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalrelor.craftsmanlg.R;
import com.jalrelor.craftsmanlg.util.Utility;

public class CurrentWeatherFragment extends Fragment {

    /**
     * These fields are package-private so the binder in the same package can assign them directly.
     */
    @BindView(R.id.tv_location)
    TextView tvLocation;

    @BindView(R.id.tv_temp)
    TextView tvTemp;

    @BindView(R.id.tv_count)
    TextView tvCount;

    @BindView(R.id.root)
    LinearLayout loRoot;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_current_weather, container, false);
        ButterKnife.bind(this, view);

        // Needs the bind above first, since loRoot stays null until then.
        Utility.applyArial(getActivity(), loRoot);

        return view;
    }

}
