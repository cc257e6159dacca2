/*
 * Drives SelectDateView inside a plain Robolectric activity through its back and next arrows. As
 * the expected ranges show, data types "0" to "3" step by day, Monday-to-Sunday week, month and
 * year.
 */
package com.valbelia.fundo.view;

import android.app.Activity;
import android.view.View;

import com.valbelia.fundo.btnotification.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SelectDateViewTest {
    private SelectDateView view;
    private Calendar lastStart;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is applied before the view is built, so the view is created under it.
        activity.setTheme(R.style.KCTStyleBlack);
        view = new SelectDateView(activity);
        // Keeps the start calendar handed to onLastClick, so stepBackFrom can compare it with the
        // view's own.
        view.setClickListener(new SelectDateView.ClickListener() {
            @Override
            public void onLastClick(View v, Calendar start, Calendar end) {
                lastStart = start;
            }

            @Override
            public void onNextClick(View v, Calendar start, Calendar end) {
            }
        });
    }

    /**
     * Puts the view on the range of the given type that starts on the given day, steps back once
     * and returns the range it then shows.
     */
    private String stepBackFrom(String type, int year, int month, int day) {
        view.setDataType(type);
        // Calendar months are zero-based, hence month - 1. Only the start is set, and the step
        // back derives the shown end from it.
        view.getStartCalendar().set(year, month - 1, day);
        view.findViewById(R.id.iv_last).performClick();
        // The callback receives the view's live start calendar, not a copy.
        assertSame(view.getStartCalendar(), lastStart);
        return view.getStartDate() + "/" + view.getEndDate();
    }

    @Test
    public void eachRangeStepsBackOverItsBounds() {
        assertEquals("2023-12-31/2023-12-31", stepBackFrom("0", 2024, 1, 1));
        // 2024-03-04 is a Monday, so the week before runs from 02-26 to 03-03. The month steps
        // cover leap February and the turn of the year.
        assertEquals("2024-02-26/2024-03-03", stepBackFrom("1", 2024, 3, 4));
        assertEquals("2024-02-01/2024-02-29", stepBackFrom("2", 2024, 3, 1));
        assertEquals("2023-12-01/2023-12-31", stepBackFrom("2", 2024, 1, 1));
        assertEquals("2023-01-01/2023-12-31", stepBackFrom("3", 2024, 1, 1));
    }

    @Test
    public void weekRunsMondayToSundayAndNextHidesOnceTodayIsShown() {
        view.setDataType("1");
        assertEquals(Calendar.MONDAY, view.getStartCalendar().get(Calendar.DAY_OF_WEEK));
        assertEquals(Calendar.SUNDAY, view.getEndCalendar().get(Calendar.DAY_OF_WEEK));
        View next = view.findViewById(R.id.iv_next);
        // A new week view covers today, so next stays hidden until a step back leaves today's
        // range.
        assertEquals(View.INVISIBLE, next.getVisibility());
        view.findViewById(R.id.iv_last).performClick();
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(View.INVISIBLE, next.getVisibility());
    }
}
