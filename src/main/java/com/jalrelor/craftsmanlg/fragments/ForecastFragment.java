/*
 * Inflates the forecast layout, binds its root LinearLayout with ButterKnife, and passes that root
 * to Utility.applyArial.
 */
package com.jalrelor.craftsmanlg.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalrelor.craftsmanlg.R;
import com.jalrelor.craftsmanlg.util.Utility;

public class ForecastFragment extends Fragment {

    /**
     * Package-private so the binder in the same package can assign it.
     */
    @BindView(R.id.root)
    LinearLayout loRoot;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forecast, container, false);
        // Must run before applyArial, which would otherwise receive a null loRoot.
        ButterKnife.bind(this, view);

        Utility.applyArial(getActivity(), loRoot);

        return view;
    }
}
