package com.valbelia.fundo.btnotification.newui.base;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The smallest tab screen: three titles over three pages, in the style the report screens use.
 */
public class TabPagerActivity extends BaseClientViewPagerAcitivity {

    @Override
    protected void setTabStyle() {
        initWrapIndicator(true);
        setIndicatorHeight(50);
    }

    @Override
    protected String[] getTitles() {
        return new String[]{"Day", "Week", "Month"};
    }

    @Override
    protected List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            fragments.add(new Fragment());
        }
        return fragments;
    }
}
