/*
 * Starts AboutActivityUI2, checks the app name and version text, then clicks four rows in turn.
 * The rows and screens arrays are parallel: clicking the row at index i must start the class at
 * index i.
 */
package com.valbelia.fundo.btnotification.newui2.about;

import android.app.Activity;
import android.widget.TextView;

import com.pelrinor.weloopbtsmartdevice.activity.UserPrivacyProtocolActivity;
import com.pelrinor.weloopbtsmartdevice.activity.UserUseProtocolActivity;
import com.pelrinor.weloopbtsmartdevice.main.VersionDetail;
import com.valbelia.fundo.btnotification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityUI2Test {

    @Test
    public void showsNameAndVersionAndOpensItsScreens() {
        Activity about = Robolectric.buildActivity(AboutActivityUI2.class).setup().get();
        assertEquals("AliensX", ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Version 1.1.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());

        int[] rows = {R.id.tv_privacy_policy, R.id.tv_user_policy, R.id.upload_log, R.id.dev_env};
        Class<?>[] screens = {UserPrivacyProtocolActivity.class, UserUseProtocolActivity.class,
                VersionDetail.class, WeatherPushActivity.class};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            // Runs work posted by the click before the started activity is read.
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
