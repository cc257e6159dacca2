/*
 * Checks SleepScore's static score and comment helpers with fixed minute counts, without a
 * database or a screen.
 */
package com.valbelia.fundo.btnotification.newui3.sleep;

import android.content.Context;

import com.valbelia.fundo.btnotification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SleepScoreTest {

    private static Calendar at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

    @Test
    public void scoresAreFoldedInto64To95ByTheLastDigit() {
        // Zero minutes scores 0 rather than being folded into the range.
        assertEquals(0, SleepScore.getScore(0, 0));
        // 8-9 h with 30-60% deep would be 100: folded to 95 minus the last digit (7-9 count as 2-4)
        assertEquals(90, SleepScore.getScore(505, 200));
        // 507 ends in 7, which counts as 2, so 95 − 2 = 93; the 505 above ends in 5 and gives 90.
        assertEquals(93, SleepScore.getScore(507, 200));
        // 303 min loses 29, 9% deep loses 21: 50 is folded to 70 minus 3
        assertEquals(67, SleepScore.getScore(303, 30));
        // 600 min loses 10, 70% deep loses 10
        assertEquals(80, SleepScore.getScore(600, 420));
    }

    @Test
    public void commentFollowsDurationThenBedtimeThenDeepShareThenScore() {
        Context context = RuntimeEnvironment.getApplication();
        // The arguments are total minutes, deep minutes, score and bedtime; 300 minutes is written
        // as 5 h 0 min.
        assertTrue(SleepScore.getSleepComment(context, 300, 60, 70, at(23, 0)).toString().contains("5 h 0 min"));
        assertTrue(SleepScore.getSleepComment(context, 610, 200, 80, at(23, 0)).toString().contains("10 h 10 min"));
        // With an 8 h night, a 02:30 bedtime is named in the comment.
        assertTrue(SleepScore.getSleepComment(context, 480, 100, 80, at(2, 30)).toString().contains("02:30"));
        // 80 of 480 minutes is 16.7% deep, shown as 16%, so the share is cut down rather than
        // rounded.
        assertTrue(SleepScore.getSleepComment(context, 480, 80, 80, at(23, 0)).toString().contains("16%"));
        // With a 95 score and nothing else to remark on, the comment is one of three fixed
        // strings.
        String best = SleepScore.getSleepComment(context, 480, 150, 95, at(23, 0)).toString();
        assertTrue(Arrays.asList(context.getResources().getString(R.string.sleep_evaluate_other_up_90_1),
                context.getResources().getString(R.string.sleep_evaluate_other_up_90_2),
                context.getResources().getString(R.string.sleep_evaluate_other_up_90_3)).contains(best));
        // A null bedtime yields an empty comment.
        assertEquals("", SleepScore.getSleepComment(context, 480, 150, 95, null).toString());
    }
}
