/*
 * Tests the device tab fragment hosted by DeviceTab: its header, the rows it lists for each watch
 * type, row taps and toggles, and what each of these sends to the bound StandInWatch. Watch type 2
 * is read back as L2 frames by command and key through DeviceTab.frames, and type 3 as text
 * commands through DeviceTab.texts. Taps go through DeviceTab.tap, which idles past the previous
 * tap's debounce, and confirmations go through confirm. tearDown stops the current tab, so tests
 * that build several tabs must stop every one but the last themselves.
 */
package com.valbelia.fundo.btnotification.newui2.device;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrinor.bluetoothgyl.L2Send;
import com.pelrinor.weloopbtsmartdevice.activity.AlarmModeActivity;
import com.pelrinor.weloopbtsmartdevice.activity.UnitSettingActivity;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.thefinestartist.finestwebview.FinestWebView;
import com.thefinestartist.finestwebview.FinestWebViewActivity;
import com.valbelia.bluetooth.StandInWatch;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.WalkContacts;
import com.valbelia.fundo.btnotification.newui2.TakePictures.ImageCameraActivity;
import com.valbelia.standin.GuideServer;
import com.valbelia.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.valbelia.fundo.btnotification.newui2.device.DeviceTab.idle;
import static com.valbelia.fundo.btnotification.newui2.device.DeviceTab.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DeviceFragmentUI2Test {

    private DeviceTab tab = new DeviceTab();

    @After
    public void tearDown() {
        tab.stop();
    }

    private String text(int id) {
        return ((TextView) tab.activity.findViewById(id)).getText().toString();
    }

    /**
     * Removes and returns the next activity intent the host started, or null when none was
     * started.
     */
    private Intent started() {
        return shadowOf(tab.activity).getNextStartedActivity();
    }

    /**
     * Presses the positive button of the newest AlertDialog and lets the resulting work run for
     * 100 ms of looper time.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void headerShowsTheWatchSyncsAndUnbindsAfterConfirming() {
        tab.bind(2, true).host();
        assertEquals("Watch7", text(R.id.device_name));
        assertEquals(DeviceTab.MAC, text(R.id.device_address));
        assertEquals(tab.app.getString(R.string.connected), text(R.id.device_connection_status));

        // the sync on connecting has ended, so the icon takes a tap
        assertTrue(tab.activity.findViewById(R.id.data_synchronization_icon_layout).isClickable());
        tab.activity.findViewById(R.id.data_synchronization_icon_layout).performClick();
        idle(100);
        // Two SYNC_DATA frames: one from the sync on connecting and one from this tap.
        assertEquals(2, tab.frames(L2Send.CMD_SYNC, L2Send.KEY_SYNC_DATA).size());

        ToggleButton bind = tab.activity.findViewById(R.id.device_bind_unbind_button);
        assertTrue(bind.isChecked());
        // Tapping the checked button asks first; the unbind frame is sent and the binding cleared
        // only after confirm.
        bind.performClick();
        confirm();
        assertEquals(1, tab.frames(L2Send.CMD_DEVICE, L2Send.KEY_UNBIND).size());
        assertFalse(SharedPreUtil.alreadyBoundDevice(tab.app));
        assertEquals(tab.app.getString(R.string.device_not_bound), text(R.id.device_name));
        assertFalse(bind.isChecked());
        // the unbound watch's firmware version is gone from its row
        assertEquals("", ((TextView) tab.row(R.string.device_item_firmware_update).findViewById(R.id.item_reminder_text)).getText().toString());
    }

    @Test
    public void togglesStoreTheirSettingAndSendTheirFramesToAnL2Watch() {
        tab.bind(2, true);
        // The static flags are set after bind has created the service but before host builds the
        // fragment. The fragment then lists the ECG row and no find-device row for this type.
        MainService.GESTURE_CONTROL = true;
        MainService.GPSINTERCONNECTION = true;
        tab.host();
        assertTrue(tab.rows().contains(tab.app.getString(R.string.device_item_ecg)));
        assertNull(tab.row(R.string.device_item_find_device));

        tab.toggle(R.string.device_item_drink_notify);
        // Each switch sends one frame with its own command and key, compared byte for byte.
        assertArrayEquals(new byte[]{1, 9, 0, 18, 0, 0x7F, 60, 0}, tab.frames(L2Send.CMD_SETTING, 40).get(0).value);
        tab.toggle(R.string.device_item_sit_notify);
        assertArrayEquals(new byte[]{1, 8, 22, 0x7F, 60, 0, 100, 0}, tab.frames(L2Send.CMD_SETTING, 37).get(0).value);
        tab.toggle(R.string.device_item_raise_hand_screen);
        assertArrayEquals(new byte[]{1, 1, 1}, tab.frames(L2Send.CMD_NOTIFY, 74).get(0).value);
        tab.toggle(R.string.device_item_find_phone);
        tab.toggle(R.string.device_item_gps_interconnect);
        // Four switches are stored as booleans, while find phone is stored as the text "0".
        assertEquals(Arrays.asList(true, true, true, "0", true), Arrays.asList(
                SharedPreUtil.getParam(tab.app, "USER", "DRINK_SWITCH", false),
                SharedPreUtil.getParam(tab.app, "USER", "SIT_SWITCH", false),
                SharedPreUtil.getParam(tab.app, "USER", "RAISE_BRIGHT", false),
                SharedPreUtil.readPre(tab.app, "USER", "WATCH_ASSISTANT_FIND_PHONE"),
                SharedPreUtil.getParam(tab.app, "USER", "TB_GPS_INTERCONNECT", false)));

        // Tapping pointer calibration sends one CONTROL frame with the calibration key.
        tab.tap(R.string.device_item_pointer_calibration);
        assertEquals(1, tab.frames(L2Send.CMD_CONTROL, L2Send.KEY_CALIBRATION).size());
    }

    @Test
    public void aMediaTekWatchGetsTextCommandsFindWatchAndTheCamera() {
        // Type 3 gets the same actions as text commands, and the last five must be the ones
        // listed, in tap order.
        tab.bind(3, true);
        MainService.GESTURE_CONTROL = true;
        tab.host();
        tab.tap(R.string.device_item_find_device);
        tab.toggle(R.string.device_item_drink_notify);
        tab.toggle(R.string.device_item_sit_notify);
        tab.toggle(R.string.device_item_raise_hand_screen);
        shadowOf(tab.app).grantPermissions(Manifest.permission.CAMERA);
        tab.tap(R.string.device_item_camera);
        // With the camera permission granted, the tap opens the camera screen and also sends
        // CAMERA,1.
        assertEquals(ImageCameraActivity.class.getName(), started().getComponent().getClassName());
        idle(100);
        List<String> texts = tab.texts();
        assertEquals(Arrays.asList("FINDWATCH,1", "DRINK,60|1|09:00|18:00", "LONGSIT,60|1|08:00|22:00",
                "RAISING,1|0|0|0|0", "CAMERA,1"), texts.subList(texts.size() - 5, texts.size()));
    }

    @Test
    public void remindersReachAMediaTekWatchInLatinDigitsUnderArabic() {
        Locale locale = Locale.getDefault();
        // Under an Arabic default locale, the reminder times must still reach the watch as 09:00
        // in ASCII digits. The old locale is restored in finally so later tests are unaffected.
        Locale.setDefault(new Locale("ar"));
        try {
            tab.bind(3, true).host();
            tab.toggle(R.string.device_item_drink_notify);
            tab.toggle(R.string.device_item_sit_notify);
            List<String> texts = tab.texts();
            assertEquals(Arrays.asList("DRINK,60|1|09:00|18:00", "LONGSIT,60|1|08:00|22:00"),
                    texts.subList(texts.size() - 2, texts.size()));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aToggleRefusedWhileDisconnectedStaysOffWhenRedrawn() {
        // The watch is bound but not powered on, so the drink toggle is refused; redrawing every
        // row must still show it off.
        tab.bind(2, false).host();
        tab.toggle(R.string.device_item_drink_notify);
        ((RecyclerView) tab.activity.findViewById(R.id.items)).getAdapter().notifyDataSetChanged();
        idle(100);
        assertFalse(((ToggleButton) tab.row(R.string.device_item_drink_notify).findViewById(R.id.toggle_button)).isChecked());
    }

    @Test
    public void rowsFollowTheWatchTypeUntilTheWatchTellsItsFeatures() {
        // Index 0 holds the unbound list, and indexes 1 to 3 hold the lists for those watch types.
        List<List<DevicePageItemBean>> lists = Arrays.asList(DevicePageItemBean.getDefaultList(),
                DevicePageItemBean.getDefaultListForWatch1(), DevicePageItemBean.getDefaultListForWatch2(),
                DevicePageItemBean.getDefaultListForWatch3());
        for (int type = 0; type <= 3; type++) {
            // Type 0 only starts the service. The other types bind a watch that is not powered on,
            // so their rows come from the type alone.
            tab = type == 0 ? new DeviceTab().start().host() : new DeviceTab().bind(type, false).host();
            List<String> expected = new ArrayList<>();
            for (DevicePageItemBean bean : lists.get(type)) {
                expected.add(tab.app.getString(bean.contentStringId));
            }
            assertEquals(expected, tab.rows());
            View cameraToggle = tab.row(R.string.device_item_camera).findViewById(R.id.toggle_button);
            // Only type 1 shows the camera row's toggle.
            assertEquals(type == 1, cameraToggle.getVisibility() == View.VISIBLE);
            // The type 3 tab is left running for tearDown; the earlier ones must be stopped here
            // because the field is overwritten.
            if (type < 3) {
                tab.stop();
            }
        }
    }

    @Test
    public void rowsNeedingTheWatchAreRefusedWhenUnbound() {
        tab.start().host();
        // While unbound, the alarm-clock row opens nothing and shows the not-connected toast, but
        // the unit settings row still opens.
        tab.tap(R.string.device_item_alarm_clock);
        assertNull(started());
        assertEquals(tab.app.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        tab.tap(R.string.device_item_unit_setting);
        assertEquals(UnitSettingActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void alarmModeSendsTheChosenMode() {
        tab.bind(2, true).host();
        tab.tap(R.string.device_item_remind_moe);
        AlarmModeActivity alarm = Robolectric.buildActivity(AlarmModeActivity.class, started()).setup().get();
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.screen_on_vibration_iv).getVisibility());
        // Choosing vibration and then OK sends {2} under command 6, key 101. It also stores
        // ALARM_MODE as 2 (3 is only the read default) and finishes the page.
        alarm.findViewById(R.id.vibration).performClick();
        alarm.findViewById(R.id.iv_ok).performClick();
        idle(100);
        assertArrayEquals(new byte[]{2}, tab.frames(6, 101).get(0).value);
        assertEquals(2, (int) SharedPreUtil.getParam(tab.app, "USER", "ALARM_MODE", 3));
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void contactsGoToTheWatchInBlocksOfTenAsItAcknowledges() throws Exception {
        Robolectric.setupContentProvider(WalkContacts.class, ContactsContract.AUTHORITY);
        WalkContacts.CONTACTS.clear();
        // Twelve provider contacts: Nobody has no phone and is left out, which leaves eleven
        // friends.
        WalkContacts.CONTACTS.add(new String[]{"Nobody", ""});
        for (int i = 0; i < 11; i++) {
            WalkContacts.CONTACTS.add(new String[]{"Friend" + i, "555 010" + i});
        }
        shadowOf(tab.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        tab.bind(2, true).host();
        tab.tap(R.string.device_item_sync_contacts);
        confirm();
        // The second block goes out only after the watch acknowledges the first, so other threads
        // are awaited until two frames arrive, for at most 5 s.
        waitFor(() -> tab.frames(L2Send.CMD_NOTIFY, L2Send.KEY_CONTACTS).size() == 2);
        List<String> blocks = new ArrayList<>();
        for (com.pelrinor.bluetoothgyl.L2Bean frame : tab.frames(L2Send.CMD_NOTIFY, L2Send.KEY_CONTACTS)) {
            blocks.add(new String(frame.value));
        }
        assertEquals(2, blocks.size());
        // Ten entries fill the first block and the eleventh is sent alone. Spaces are dropped from
        // phones, so "555 01010" becomes 55501010.
        assertEquals(10, blocks.get(0).split("\\^").length);
        assertTrue(blocks.get(0).startsWith("Friend0|5550100^Friend1|5550101^"));
        assertEquals("Friend10|55501010", blocks.get(1));
    }

    @Test
    public void joinUsOpensTheGuideTheServerNamesOrTheFallback() throws Exception {
        // In round 0 the server names a guide URL and that URL is opened; in round 1 it answers
        // null and the fixed fallback page is opened.
        String[] answers = {"https://guide.example/join", null};
        String[] opened = {"https://guide.example/join", "https://mp.weixin.qq.com/s/KgcZYWvDIYa6N0rA-NsJQQ"};
        tab.start().host();
        for (int i = 0; i < 2; i++) {
            // Each round gets a fresh server, set as the app's base URL and stopped once the web
            // page intent is seen.
            StandInServer server = new StandInServer().handle(GuideServer.PATH, new GuideServer(answers[i]));
            server.useAsBaseUrl(tab.app);
            tab.tap(R.string.device_item_join_us);
            // peek leaves the intent in place so that started can take it after the wait.
            waitFor(() -> shadowOf(tab.activity).peekNextStartedActivity() != null);
            server.stop();
            Intent page = started();
            assertEquals(FinestWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(opened[i], page.getStringExtra(FinestWebView.EXTRA_URL));
        }
    }

    @Test
    public void aWatchOfTheListedPlatformAndVersionIsForcedToUpgrade() {
        // With the second firmware value fixed at 564, V1.1.9 must open nothing and V1.1.8 must
        // open the firmware update screen.
        for (String version : new String[]{"V1.1.9", "V1.1.8"}) {
            StandInWatch watch = new StandInWatch("Watch7", DeviceTab.MAC, 2);
            watch.setFirmware(version, 564);
            tab.bind(watch, true).host();
            // The forced upgrade is checked only after 2100 ms of looper time.
            idle(2100);
            Intent upgrade = started();
            if (version.equals("V1.1.9")) {
                assertNull(upgrade);
                // The first round's tab is stopped here so the second round can rebind; the second
                // round's tab is stopped by tearDown.
                tab.stop();
            } else {
                assertEquals(DfuActivity.class.getName(), upgrade.getComponent().getClassName());
            }
        }
    }
}
