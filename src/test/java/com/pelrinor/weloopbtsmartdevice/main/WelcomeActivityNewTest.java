/*
 * Robolectric tests of the launcher activity WelcomeActivityNew, each building it through launch()
 * and reading what it started through shadows. On a first launch a consent dialog shows and no
 * activity starts until its agree text is tapped. Agreeing hides the dialog, stores
 * KEY_IS_SHOW_PWD_TIP as false and starts MainService, and HomeActivity follows once main-looper
 * time passes. When that preference is already false, no dialog shows. The theme test stores
 * THEME_WHITE between two launches and compares the title bar color each one resolves.
 */
package com.pelrinor.weloopbtsmartdevice.main;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityNewTest {

    /**
     * Uses the same MAIN/LAUNCHER intent the launcher sends; setup() drives the activity through
     * create, start and resume, so the dialog and any service start have already happened when
     * this returns.
     */
    private WelcomeActivityNew launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(WelcomeActivityNew.class, intent).setup().get();
    }

    @Test
    public void firstLaunchAsksConsentAndAgreeOpensHome() {
        WelcomeActivityNew activity = launch();
        // The latest dialog Robolectric recorded is taken as the consent dialog, since launch() is
        // the only thing run before it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.findViewById(R.id.dialog_agree_text).performClick();
        assertFalse(dialog.isShowing());
        // The preference defaults to true, so reading false proves the agree tap wrote it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("KEY_IS_SHOW_PWD_TIP", true));
        assertEquals(MainService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

        // HomeActivity is only looked for after the main looper is advanced 500 ms, so a start
        // posted with a delay within that time is still seen.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyLinkOpensPolicy() {
        WelcomeActivityNew activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.user_privacy_protocol_text).performClick();
        // Compared by class name as a string, so the test does not need the policy activity's
        // class on its classpath.
        assertEquals("com.pelrinor.weloopbtsmartdevice.activity.UserPrivacyProtocolActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchSkipsConsent() {
        // commit() writes synchronously, so the activity already sees false when launch() runs on
        // the next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("KEY_IS_SHOW_PWD_TIP", false).commit();
        WelcomeActivityNew activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(shadowOf(activity.getApplication()).getNextStartedService());
        // Here the looper is advanced 1000 ms before HomeActivity is read.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedThemeZeroPicksWhiteStyle() {
        // With nothing stored under THEME_WHITE, this first launch resolves the default theme's
        // color.
        int black = titleBarColor(launch());
        // The second launch reads the stored "0" when it applies its theme, so the second color
        // comes from the white style.
        SharedPreUtil.savePre(RuntimeEnvironment.getApplication(), "USER", "THEME_WHITE", "0");
        int white = titleBarColor(launch());
        // 0xFFFFFFFF is opaque white; the next assertion proves the stored value changed the
        // resolved color rather than matching the default.
        assertEquals(0xFFFFFFFF, white);
        assertTrue(black != white);
    }

    /**
     * Resolves the attribute against the activity's own theme; getColor returns the fallback 0 if
     * the theme does not set it, and recycle() hands the array back after use.
     */
    private int titleBarColor(WelcomeActivityNew activity) {
        TypedArray a = activity.obtainStyledAttributes(new int[]{R.attr.style_default_title_bar_color});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }
}
