package com.jalrelor.craftsmanlg.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalrelor.craftsmanlg.fragments.CurrentWeatherFragment;
import com.jalrelor.craftsmanlg.fragments.ForecastFragment;

/**
 * Two weather pages: current conditions, then the forecast. WeatherActivity fills their views itself.
 */
public class WeatherFragmentAdapter extends FragmentPagerAdapter {

    /**
     * behavior 0 is androidx's BEHAVIOR_SET_USER_VISIBLE_HINT, the only behaviour support 28's adapter has.
     */
    public WeatherFragmentAdapter(FragmentManager fm, int behavior) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new CurrentWeatherFragment();
        }
        return new ForecastFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
