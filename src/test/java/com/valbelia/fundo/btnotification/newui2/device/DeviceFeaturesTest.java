/*
 * Follows features reached from the device tab through DeviceTab. A test binds a StandInWatch (or
 * only starts the service), hosts the tab and taps a row, then builds the activity named by the
 * intent the tap started and works that screen. Results are read from the L2 frames or text
 * commands the watch received, from the database, from stored files and from views. Two tests
 * point the app at a StandInServer for their HTTP calls. tearDown stops the tab, so every test
 * must first bind or start it.
 */
package com.valbelia.fundo.btnotification.newui2.device;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelrinor.bluetoothgyl.L2Send;
import com.pelrinor.weloopbtsmartdevice.data.greendao.ContactsData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Ecg;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.roam2free.lpa.model.ProfileInfo;
import com.valbelia.bluetooth.StandInWatch;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.WalkContacts;
import com.valbelia.fundo.btnotification.newui.wxsport.WeChatMovementActivity;
import com.valbelia.fundo.btnotification.newui2.TakePictures.ImageCameraActivity;
import com.valbelia.fundo.btnotification.newui2.contacts.CommonContactsActivity;
import com.valbelia.fundo.btnotification.newui2.contacts.CommonContactsUtils;
import com.valbelia.fundo.btnotification.newui2.permission.PermissionSettingsActivity;
import com.valbelia.fundo.dialog.MyDialogUI2;
import com.valbelia.standin.QrCodeServer;
import com.valbelia.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static com.valbelia.fundo.btnotification.newui2.device.DeviceTab.idle;
import static com.valbelia.fundo.btnotification.newui2.device.DeviceTab.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets each RecyclerView lay out every row as a child view, which DeviceTab.row
 * and rowView need because they search only laid-out children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DeviceFeaturesTest {

    private DeviceTab tab = new DeviceTab();

    @After
    public void tearDown() {
        tab.stop();
    }

    /**
     * Removes and returns the next intent the activity started, or null when none was started.
     */
    private Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fails when the intent targets another class; the activity is built with that intent so its
     * extras reach it.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The text of the newest common-contacts NOTIFY frame. As the asserts below show, entries are
     * separated by ^ and each is written as name|phone.
     */
    private String lastContactsFrame() {
        return new String(tab.frames(L2Send.CMD_NOTIFY, CommonContactsUtils.KEY_COMMON_CONTACTS).get(
                tab.frames(L2Send.CMD_NOTIFY, CommonContactsUtils.KEY_COMMON_CONTACTS).size() - 1).value);
    }

    private static View rowView(ViewGroup list, int index, int id) {
        return list.getChildAt(index).findViewById(id);
    }

    @Test
    public void commonContactsAreAddedEditedDeletedAtMostTenAndPushed() {
        // Ten stored contacts for the bound address fill the list, so the add button must be
        // refused.
        for (int i = 0; i < 10; i++) {
            CommonContactsUtils.getContactsDataDao().insert(new ContactsData(null, DeviceTab.MAC, "F" + i, "100" + i));
        }
        tab.bind(2, true).host();
        // Tapping the row shows a confirmation dialog, and its right button goes on to the
        // contacts page.
        tab.tap(R.string.device_item_common_contacts);
        ((MyDialogUI2) ShadowDialog.getLatestDialog()).getTvRight().performClick();
        CommonContactsActivity contacts = open(CommonContactsActivity.class, started(tab.activity));
        ListView list = contacts.findViewById(R.id.lv_contacts);
        shadowOf(tab.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        contacts.findViewById(R.id.iv_add).performClick();
        assertEquals(tab.app.getString(R.string.contacts_limit_text), ShadowToast.getTextOfLatestToast());
        // The limit check keeps the picker from opening even with the contacts permission granted.
        assertNull(started(contacts));

        // Deleting the first row, F0, and confirming drops the list to nine, so the next add is
        // allowed.
        rowView(list, 0, R.id.iv_delete).performClick();
        ((MyDialogUI2) ShadowDialog.getLatestDialog()).getTvRight().performClick();
        idle(700);
        contacts.findViewById(R.id.iv_add).performClick();
        Intent pick = started(contacts);
        // The picker result is answered from WalkContacts, registered under the contacts authority
        // and holding one contact, Ann.
        Robolectric.setupContentProvider(WalkContacts.class, ContactsContract.AUTHORITY);
        WalkContacts.CONTACTS.clear();
        WalkContacts.CONTACTS.add(new String[]{"Ann", "555-01 00"});
        shadowOf(contacts).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/1")));
        idle(100);
        // Adding Ann brings the list back to ten rows.
        assertEquals(10, list.getCount());

        rowView(list, 9, R.id.iv_edit).performClick();
        idle(400);
        View dialog = contacts.getSupportFragmentManager().findFragmentByTag("ContactsEditDialog").getView();
        EditText name = dialog.findViewById(R.id.et_name);
        EditText phone = dialog.findViewById(R.id.et_phone);
        // The separators and spaces of "555-01 00" are dropped before the number is shown, giving
        // 5550100.
        assertEquals("5550100", phone.getText().toString());
        // An empty name and then an empty phone are each refused with their own toast, and the
        // dialog stays open for the next try.
        name.setText("");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(tab.app.getString(R.string.contacts_name_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Anna");
        phone.setText("");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(tab.app.getString(R.string.contacts_phone_empty), ShadowToast.getTextOfLatestToast());
        phone.setText("5550100");
        dialog.findViewById(R.id.tv_confirm).performClick();
        idle(100);

        // After saving, the watch holds ten entries: F0 is gone and the edited Anna entry comes
        // last.
        String pushed = lastContactsFrame();
        assertEquals(10, pushed.split("\\^").length);
        assertFalse(pushed.contains("F0|1000"));
        assertTrue(pushed.endsWith("^Anna|5550100"));
        assertEquals(10, CommonContactsUtils.queryContacts().size());
    }

    @Test
    public void theCameraTakesAPictureOnTheWatchsTakeAndClosesOnClose() {
        shadowOf(tab.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Watch type 3 is bound and the camera screen is opened directly, not from the tab.
        tab.bind(3, true);
        ActivityController<ImageCameraActivity> camera = Robolectric.buildActivity(ImageCameraActivity.class).setup();
        // A TAKE press on the watch saves one picture into the app's external Pictures directory
        // within 400 ms of looper time.
        tab.watch.pressCamera("TAKE");
        idle(400);
        assertEquals(1, tab.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);
        // CLOSE finishes the screen; after it is destroyed, no "CAMERA,0" text command has been
        // sent to the watch.
        tab.watch.pressCamera("CLOSE");
        idle(100);
        assertTrue(camera.get().isFinishing());
        camera.pause().stop().destroy();
        idle(100);
        assertFalse(tab.texts().contains("CAMERA,0"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWeChatQrCodeOfTheWatchDecodesToItsMac() throws Exception {
        // NATIVE graphics gives the bitmap real pixels to decode. The QR code screen fetches from
        // QrCodeServer, which is set as the app's base URL, and the watch is bound but not powered
        // on.
        StandInServer server = new StandInServer().handle(QrCodeServer.PATH, new QrCodeServer());
        server.useAsBaseUrl(tab.app);
        shadowOf(tab.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tab.bind(2, false);
        WeChatMovementActivity wx = Robolectric.buildActivity(WeChatMovementActivity.class).setup().get();
        ImageView qr = wx.findViewById(R.id.iv_qrcode);
        // Work on other threads is awaited until the image becomes visible, for at most 5 s.
        waitFor(() -> qr.getVisibility() == View.VISIBLE);
        server.stop();
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The pixels are copied row by row into a ZXing luminance source, then binarized and
        // decoded. The text is the bound address without colons: C0:11:22:33:44:55 gives
        // C01122334455.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("C01122334455", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void theESIMPageListsTheWatchsProfilesAndSwitchesOne() {
        StandInWatch watch = new StandInWatch("Watch7", DeviceTab.MAC, 2);
        // There are two profiles, Home first and Travel second, and the list rows follow that
        // order.
        watch.setEsimProfiles(Arrays.asList(new ProfileInfo("8986001", "Home", "", "Unicom", 1),
                new ProfileInfo("8986002", "Travel", "trip", "Roam", 0)));
        tab.bind(watch, true).host();
        tab.tap(R.string.device_item_esim);
        Activity esim = open(com.obvelio.fundo.eSIM.GuotongEsimActivity.class, started(tab.activity));
        RecyclerView profiles = esim.findViewById(R.id.rv_profiles);
        assertEquals("Travel", ((TextView) rowView(profiles, 1, R.id.tvName)).getText().toString());
        assertEquals("trip", ((TextView) rowView(profiles, 1, R.id.tvNickname)).getText().toString());
        // Switching Travel on turns Home's switch off, leaving exactly one checked.
        rowView(profiles, 1, R.id.switchProfile).performClick();
        idle(200);
        assertFalse(((Switch) rowView(profiles, 0, R.id.switchProfile)).isChecked());
        assertTrue(((Switch) rowView(profiles, 1, R.id.switchProfile)).isChecked());
    }

    @Test
    public void firmwareUpdateFindsTheBootloaderAtTheNextAddress() throws Exception {
        // A second watch with its own name answers at the bound address plus one in its last byte,
        // 0x55 becoming 0x56.
        StandInWatch bootloader = new StandInWatch("DfuTarg", "C0:11:22:33:44:56", 1);
        bootloader.powerOn();
        tab.bind(2, true).host();
        tab.tap(R.string.device_item_firmware_update);
        DfuActivity dfu = open(DfuActivity.class, started(tab.activity));
        TextView status = dfu.findViewById(R.id.tv_dfu_status);
        // Waits until the status leaves the searching text, then expects the found text with the
        // second watch's address.
        waitFor(() -> !status.getText().toString().equals(tab.app.getString(R.string.dfu_searching)));
        bootloader.powerOff();
        assertEquals(tab.app.getString(R.string.dfu_found, "C0:11:22:33:44:56"), status.getText().toString());
    }

    @Test
    public void ecgHistoryListsTheDaysRecordsAndOpensOne() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        long now = System.currentTimeMillis();
        DBHelper db = DBHelper.getInstance(tab.app);
        // Four records: two for the bound address today, two hours (7200000 ms) apart, one for
        // another address today and one for the bound address on an old date.
        db.getDaoSession().getEcgDao().insert(new Ecg(null, DeviceTab.MAC, today, new Date(now - 7200000)));
        db.getDaoSession().getEcgDao().insert(new Ecg(null, DeviceTab.MAC, today, new Date(now)));
        db.getDaoSession().getEcgDao().insert(new Ecg(null, "C0:11:22:33:44:99", today, new Date(now)));
        db.getDaoSession().getEcgDao().insert(new Ecg(null, DeviceTab.MAC, "2000-01-01", new Date(0)));
        tab.bind(2, true).host();
        tab.tap(R.string.device_item_ecg);
        Activity enter = open(com.valbelia.fundo.btnotification.newui2.ecg.HeartEnterCheckActivityUI2.class, started(tab.activity));
        enter.findViewById(R.id.ll_right).performClick();
        Activity history = open(com.valbelia.fundo.btnotification.newui2.ecg.HeartCheckHistoryActivityUI2.class, started(enter));
        idle(200);
        // Opening the history sends exactly one ECG sync frame.
        assertEquals(1, tab.frames(L2Send.CMD_SYNC, L2Send.KEY_SYNC_ECG).size());
        RecyclerView rows = history.findViewById(R.id.rv_history);
        // Only today's records for the bound address are listed, so two of the four appear.
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        // The first row opens the newer record, taken at now, and the detail screen shows its time
        // to the second.
        Activity detail = open(com.valbelia.fundo.btnotification.newui2.ecg.HeartCheckDetailActivityUI2.class, started(history));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(now)),
                ((TextView) detail.findViewById(R.id.tv_ecg_time)).getText().toString());
    }

    @Test
    public void thePermissionPageMarksGrantedAndMissingPermissionsAndOpensTheSetting() {
        // Only the service is started; no watch is bound for this page.
        tab.start();
        // Camera is granted and contacts is not, so the two rows show opposite statuses.
        shadowOf(tab.app).grantPermissions(Manifest.permission.CAMERA);
        PermissionSettingsActivity page = Robolectric.buildActivity(PermissionSettingsActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_list);
        View camera = null;
        View contacts = null;
        // Rows are matched by their name text, and a row without tv_name is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_name);
            if (name != null && name.getText().toString().equals(tab.app.getString(R.string.permission_camera))) {
                camera = row;
            } else if (name != null && name.getText().toString().equals(tab.app.getString(R.string.permission_contacts))) {
                contacts = row;
            }
        }
        assertEquals(tab.app.getString(R.string.permission_enabled), ((TextView) camera.findViewById(R.id.tv_status)).getText());
        assertEquals(tab.app.getString(R.string.permission_go_setting), ((TextView) contacts.findViewById(R.id.tv_status)).getText());
        // Tapping a missing permission opens this app's details page in the system settings.
        contacts.performClick();
        Intent setting = started(page);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, setting.getAction());
        assertEquals("package:" + tab.app.getPackageName(), setting.getDataString());
    }
}
