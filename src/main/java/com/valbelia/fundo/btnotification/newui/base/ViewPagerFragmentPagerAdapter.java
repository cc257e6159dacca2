package com.valbelia.fundo.btnotification.newui.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment, titled by the title of the same index. Pages get setUserVisibleHint as
 * they become the current page, which MyLazyFragment loads on.
 */
public class ViewPagerFragmentPagerAdapter extends FragmentPagerAdapter {
    private final String[] mTitles;
    private final List<Fragment> mFragments;

    public ViewPagerFragmentPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
