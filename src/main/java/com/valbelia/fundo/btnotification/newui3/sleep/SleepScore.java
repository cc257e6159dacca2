/*
 * Turns a night's sleep figures, given in minutes, into a score and a short comment. getScore
 * starts from 100 and takes points off for total sleep outside 8 to 9 hours and for a deep-sleep
 * share outside 30 to 60 percent. It then remaps very high and very low results into narrow bands.
 * getSleepComment uses that score, the durations and the wake-up time to pick one string resource,
 * choosing randomly among the variants of a category. getSleepCommentBuilder fills the template's
 * %1$s slot with a bolded value.
 */
package com.valbelia.fundo.btnotification.newui3.sleep;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.valbelia.fundo.btnotification.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class SleepScore {
    /**
     * Each array holds the interchangeable variants of one comment category, and getSleepComment
     * picks one index at random.
     */
    private static int [] lessSixResIds = new int[]{R.string.sleep_evaluate_less_six_hour_1, R.string.sleep_evaluate_less_six_hour_2, R.string.sleep_evaluate_less_six_hour_3,
    R.string.sleep_evaluate_less_six_hour_4, R.string.sleep_evaluate_less_six_hour_5};

    private static int [] lessSevenResIds = new int[]{R.string.sleep_evaluate_less_seven_hour_1, R.string.sleep_evaluate_less_seven_hour_2,
    R.string.sleep_evaluate_less_seven_hour_3, R.string.sleep_evaluate_less_seven_hour_4, R.string.sleep_evaluate_less_seven_hour_5};

    private static int [] moreTenResIds = new int[]{R.string.sleep_evaluate_more_ten_hour_1,R.string.sleep_evaluate_more_ten_hour_2, R.string.sleep_evaluate_more_ten_hour_3};

    private static int [] timeLateResIds = new int[]{R.string.sleep_evaluate_time_late_1,R.string.sleep_evaluate_time_late_2};

    private static int [] deepLess20ResIds = new int[]{R.string.sleep_evaluate_deep_1, R.string.sleep_evaluate_deep_2};

    private static int [] deepLess30ResIds = new int[]{R.string.sleep_evaluate_deep_3, R.string.sleep_evaluate_deep_4};

    private static int [] other8089ResIds = new int[]{R.string.sleep_evaluate_other_80_89_1, R.string.sleep_evaluate_other_80_89_2, R.string.sleep_evaluate_other_80_89_3};

    private static int [] otherUp90ResIds = new int[]{R.string.sleep_evaluate_other_up_90_1, R.string.sleep_evaluate_other_up_90_2, R.string.sleep_evaluate_other_up_90_3};


    public static int getScore(int sleepDuration, int deepDuration) {
        // Zero sleep returns 0 before the deep-sleep share would be computed from it.
        if (sleepDuration == 0) return 0;

        int score;
        if (sleepDuration < 480) { //睡眠少于8小时，扣分处理
            // One point is lost per whole 6 minutes short of 480. Integer division drops the rest,
            // so 475 minutes still scores 100 here and 450 scores 95.
            score = 100 - (480 - sleepDuration) / 6;
        } else if (sleepDuration > 540) { //睡眠多于9小时，扣分处理
            score = 100 - (sleepDuration - 540) / 6;
        } else { //睡眠在 8-9 小时内
            score = 100;
        }

        // The deep share is a truncated whole percent. Each point below 30 or above 60 costs one
        // score point, so 450 minutes with 90 deep is 20 percent and ends at 95 - 10 = 85.
        int deepPercent = (int) (deepDuration * 100f / sleepDuration);

        if (deepPercent < 30) {
            score -= (30 - deepPercent);
        } else if (deepPercent > 60) {
            score -= (deepPercent - 60);
        }

        // High scores are replaced by 95 minus an amount taken from the duration's last digit.
        // Digits 0 to 6 subtract themselves, and 7, 8 and 9 subtract 2, 3 and 4. So 500 minutes
        // gives 95, 507 gives 93, and every result lands between 89 and 95.
        if (score >= 95) {
            int rem = sleepDuration % 10;
            score = 95 - (rem > 6 ? rem - 5 : rem);
        }


        // Low scores get the same remap from 70 and land between 64 and 70. A score already
        // remapped above cannot reach this branch, so apart from the 0 case every result lies
        // between 64 and 95.
        if (score < 70) {
            int rem = sleepDuration % 10;
            score = 70 - (rem > 6 ? rem - 5 : rem);
        }

        return score;
    }

    public static SpannableStringBuilder getSleepComment(Context context, int realSleepDurationMin, int realDeepSleepDurationMin, int score, Calendar wakeUpCalender) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // Invalid input returns the builder empty. So does a case that no branch matches, such as
        // a score of 70 to 79 with a wake hour outside 1 to 8 and at least 30 percent deep sleep.
        if (realSleepDurationMin > 0 && realDeepSleepDurationMin >= 0 && score > 0 && wakeUpCalender != null) {
            Random random = new Random();
            int hour = wakeUpCalender.get(Calendar.HOUR_OF_DAY);
            int deepPercent = (int) (realDeepSleepDurationMin * 100f / realSleepDurationMin);
            // The separator between numbers and unit words is empty when the default language code
            // contains "zh" and is one space otherwise.
            String split =  Locale.getDefault().getLanguage().contains("zh") ? "" : " ";
            if (realSleepDurationMin < 360) { //睡眠少于6小时
                // Branches are tried in order, so the duration categories win over wake time,
                // which wins over the deep share. For 395 minutes this passes "6", the hour word,
                // "35" and the minute word, joined by the separator.
                spannableStringBuilder = getSleepCommentBuilder(spannableStringBuilder,context.getResources().getString(lessSixResIds[random.nextInt(lessSixResIds.length)]),
                        realSleepDurationMin / 60 + split + context.getResources().getString(R.string.hour) + split + realSleepDurationMin % 60 + split + context.getResources().getString(R.string.minute));
            } else if (realSleepDurationMin < 420) { //睡眠少于7小时
                spannableStringBuilder = getSleepCommentBuilder(spannableStringBuilder,context.getResources().getString(lessSevenResIds[random.nextInt(lessSevenResIds.length)]),
                        realSleepDurationMin / 60 + split + context.getResources().getString(R.string.hour) + split + realSleepDurationMin % 60 + split + context.getResources().getString(R.string.minute));
            } else if (realSleepDurationMin > 600) { //多于10小时
                spannableStringBuilder = getSleepCommentBuilder(spannableStringBuilder,context.getResources().getString(moreTenResIds[random.nextInt(moreTenResIds.length)]),
                        realSleepDurationMin / 60 + split + context.getResources().getString(R.string.hour) + split + realSleepDurationMin % 60 + split + context.getResources().getString(R.string.minute));
            } else if (hour > 0 && hour < 9 && score < 85) {  //时间在 1点-8点，分数小于85
                // The wake time is formatted as HH:mm with Locale.ENGLISH, so the digits stay
                // ASCII whatever the device locale.
                spannableStringBuilder = getSleepCommentBuilder(spannableStringBuilder,context.getResources().getString(timeLateResIds[0]),new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(wakeUpCalender.getTime()));
            } else if (hour > 0 && hour < 9 && score >= 85 && score <= 89) {   //时间在 1点-8点，分数在 85-89
                spannableStringBuilder = getSleepCommentBuilder(spannableStringBuilder,context.getResources().getString(timeLateResIds[1]),new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(wakeUpCalender.getTime()));
            } else if (deepPercent < 20) { //深睡比例少于20%
                spannableStringBuilder = getSleepCommentBuilder(spannableStringBuilder,context.getResources().getString(deepLess20ResIds[random.nextInt(deepLess20ResIds.length)]),deepPercent + "%");
            } else if (deepPercent < 30) { //深睡比例少于30%
                spannableStringBuilder = getSleepCommentBuilder(spannableStringBuilder,context.getResources().getString(deepLess30ResIds[random.nextInt(deepLess30ResIds.length)]),deepPercent + "%");
            } else if (score >= 80 && score <= 89) {
                spannableStringBuilder = getSleepCommentBuilder(spannableStringBuilder,context.getResources().getString(other8089ResIds[random.nextInt(other8089ResIds.length)]),deepPercent + "%");
            } else if (score >= 90) {
                // No value is filled in here; the chosen string is appended as it is.
                spannableStringBuilder.append(context.getResources().getString(otherUp90ResIds[random.nextInt(otherUp90ResIds.length)]));
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Appends template temp to original with v in place of its first %1$s and makes v bold. The
     * bold range starts at ss[0].length(), which lines up only when original is empty on entry, as
     * it is in every call from getSleepComment. An empty v appends the template unchanged. A
     * template without the placeholder is appended without v. Only the text between the first
     * placeholder and any second one is kept after v.
     */
    private static SpannableStringBuilder getSleepCommentBuilder(SpannableStringBuilder original,String temp,String v) {
        if (original == null) return null;
        if (TextUtils.isEmpty(temp)) return original;
        if (TextUtils.isEmpty(v)) {
            original.append(temp);
            return original;
        }
        if (temp.contains("%1$s")) {
            // The dollar sign is escaped because split takes a regular expression, so the pattern
            // matches the literal %1$s.
            String [] ss = temp.split("%1\\$s");
            if (ss != null && ss.length >= 2) {
                original.append(ss[0]);
                original.append(v);
                original.append(ss[1]);
                original.setSpan(new StyleSpan(Typeface.BOLD),ss[0].length(),ss[0].length() + v.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            original.append(temp);
        }
        return original;
    }
}
