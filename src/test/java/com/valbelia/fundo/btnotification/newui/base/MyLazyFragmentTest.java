/*
 * Checks that MyLazyFragment calls lazyLoadData exactly once, only after the fragment is both
 * visible and added, whichever of the two comes first. It also checks that the first-load argument
 * causes a load with no visible hint. A counting subclass records each load. Every test adds it to
 * a bare FragmentActivity's content view with commitNow, so the fragment's view exists before the
 * next assertion runs.
 */
package com.valbelia.fundo.btnotification.newui.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.valbelia.fundo.btnotification.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyLazyFragmentTest {

    /**
     * Public and static with the default constructor, as the fragment framework requires in order
     * to recreate it.
     */
    public static class CountingFragment extends MyLazyFragment {
        int loads;

        @Override
        protected void onCreateViewLazy(Bundle savedInstanceState) {
            setContentView(R.layout.layout_page_title);
        }

        @Override
        protected void lazyLoadData() {
            // Calls the base class first so its own loading steps still run, then counts the load.
            super.lazyLoadData();
            loads++;
        }
    }

    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }


    @Test
    public void loadsOnceWhenBothVisibleAndPrepared() {
        CountingFragment shownLater = new CountingFragment();
        shownLater.setUserVisibleHint(false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shownLater).commitNow();
        assertEquals(0, shownLater.loads);
        shownLater.setUserVisibleHint(true);
        // Hiding and showing the fragment again must not load a second time, so the count stays at
        // 1.
        shownLater.setUserVisibleHint(false);
        shownLater.setUserVisibleHint(true);
        assertEquals(1, shownLater.loads);

        CountingFragment shownFirst = new CountingFragment();
        shownFirst.setUserVisibleHint(true);
        // Visible but not yet added means no view exists yet, so there is no load until the
        // commit.
        assertEquals(0, shownFirst.loads);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shownFirst).commitNow();
        assertEquals(1, shownFirst.loads);
    }

    @Test
    public void firstLoadArgumentLoadsWithoutVisibility() {
        CountingFragment fragment = new CountingFragment();
        Bundle args = new Bundle();
        args.putBoolean(MyLazyFragment.BUNDLE_IS_FIRST_LOAD, true);
        fragment.setArguments(args);
        // The hint is set to false so the argument alone has to trigger the load.
        fragment.setUserVisibleHint(false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(1, fragment.loads);
    }
}
