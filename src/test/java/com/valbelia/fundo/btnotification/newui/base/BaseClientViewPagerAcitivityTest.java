/*
 * Builds TabPagerActivity, finds its tab titles by walking the indicator's view tree, and checks
 * that there is one title per pager page. It also checks that selection stays in step both ways:
 * clicking a title moves the pager, and moving the pager recolours the titles. Expected colours
 * come from two theme attributes, one for the normal state and one for the selected state.
 */
package com.valbelia.fundo.btnotification.newui.base;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbelia.fundo.btnotification.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseClientViewPagerAcitivityTest {

    /**
     * Walks depth first, so titles are collected in layout order and the list index matches the
     * page index used below. The walk stops at a title view and does not search its children.
     */
    private static void collectTitles(View view, List<TextView> titles) {
        if (view instanceof ColorTransitionPagerTitleView) {
            titles.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    @Test
    public void oneTabPerTitleBoundBothWaysToThePager() {
        TabPagerActivity activity = Robolectric.buildActivity(TabPagerActivity.class).setup().get();
        List<TextView> titles = new ArrayList<>();
        collectTitles(activity.mIndicator, titles);
        assertEquals(3, titles.size());
        assertEquals(3, activity.mViewPager.getAdapter().getCount());
        assertEquals("Week", titles.get(1).getText().toString());

        TypedArray a = activity.obtainStyledAttributes(new int[]{R.attr.style_home_table_text_color,
                R.attr.style_home_table_text_color_select_new});
        int normal = a.getColor(0, 0);
        int selected = a.getColor(1, 0);
        // The TypedArray is recycled only after both colours have been read out of it.
        a.recycle();
        // Page 0 is the selected one right after setup.
        assertEquals(selected, titles.get(0).getCurrentTextColor());

        titles.get(2).performClick();
        // Runs any work the click left on the main looper before the pager is read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.mViewPager.getCurrentItem());
        assertEquals(selected, titles.get(2).getCurrentTextColor());
        assertEquals(normal, titles.get(0).getCurrentTextColor());

        // Passing false skips the smooth scroll, so the new page and its colours can be checked
        // without idling the looper.
        activity.mViewPager.setCurrentItem(1, false);
        assertEquals(selected, titles.get(1).getCurrentTextColor());
        assertEquals(normal, titles.get(2).getCurrentTextColor());
    }
}
