/*
 * Robolectric tests drive the user profile screen through its height popup, name dialog and avatar
 * chooser, then check what each edit leaves in the "USER" preferences, on screen and, for height,
 * in the frames a connected watch received. A test that reads watch frames calls connectWatch
 * before open, because the service started there is what links to the watch. open, tap and
 * confirmName each idle the main looper after acting, so posted and delayed work has run before
 * anything is asserted. tearDown only stops the service and watch when connectWatch created them.
 */
package com.valbelia.fundo.btnotification.newui2.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mtk.app.applist.FileUtils;
import com.pelrinor.bluetoothgyl.L2Bean;
import com.pelrinor.bluetoothgyl.L2Send;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.valbelia.bluetooth.StandInWatch;
import com.valbelia.utils.DoubleTapGuard;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.fundo.btnotification.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityUI2Test {
    /**
     * Application context shared by every preference read and write in these tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInWatch watch;
    private ServiceController<MainService> service;

    @Before
    public void setUp() throws Exception {
        // Cleared before each test so that state kept by DoubleTapGuard does not carry over from
        // an earlier test.
        DoubleTapGuard.reset();
    }

    @After
    public void tearDown() {
        // service stays null when a test never called connectWatch, and watch is then null too, so
        // this one check guards both calls.
        if (service != null) {
            service.destroy();
            watch.powerOff();
        }
    }

    /** Binds a stand-in watch of type 2 and starts the service, which connects to it. */
    private void connectWatch() {
        // Type 2 here must agree with the "WATCH" preference saved below.
        watch = new StandInWatch("Watch7", "C0:11:22:33:44:55", 2);
        watch.powerOn();
        // The bound watch's name, address and type are written before the service is built on the
        // next lines, so they are already in place when it is created.
        SharedPreUtil.savePre(app, "USER", "DEVICE_NAME", watch.getName());
        SharedPreUtil.savePre(app, "USER", "MAC", watch.getAddress());
        SharedPreUtil.savePre(app, "USER", "WATCH", "2");
        service = Robolectric.buildService(MainService.class).create();
        // Runs the work the new service posted, such as its connection to the watch, before the
        // screen opens.
        ShadowLooper.idleMainLooper();
    }

    private Activity open() {
        // setup() takes the activity through create, start and resume; the 100 ms idle also runs
        // posts that were delayed.
        Activity activity = Robolectric.buildActivity(UserInfoActivityUI2.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // One second of looper time lets delayed results of the click, such as a popup appearing,
        // happen before the caller checks them.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void heightEditIsStoredShownAndSentToTheWatch() throws Exception {
        connectWatch();
        Activity activity = open();
        tap(activity, R.id.cl_height);
        // The height popup is held in a private field, so it is read by reflection to reach its
        // picker and OK button.
        java.lang.reflect.Field field = UserInfoActivityUI2.class.getDeclaredField("mSelectHeightPopupWindow");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(activity);
        assertTrue(popup.isShowing());
        ((NumberPicker) popup.getContentView().findViewById(R.id.np_value)).setValue(182);
        popup.getContentView().findViewById(R.id.tv_popup_ok).performClick();
        ShadowLooper.idleMainLooper();
        // The metric height is kept as the string "182".
        assertEquals("182", SharedPreUtil.readPre(app, "USER", "HEIGHT"));
        // 182 cm is about 5.97 feet, yet 6.0 is expected within 0.001, so the screen stores a
        // rounded imperial figure.
        assertEquals(6.0f, SharedPreUtil.getParam(app, "USER", "HEIGHT_IMPERIAL", 0f), 0.001f);
        assertEquals("182 cm", ((TextView) activity.findViewById(R.id.tv_height)).getText().toString());
        // Only the newest received frame is unpacked, so the user-info frame must be the last one
        // the watch got.
        L2Bean sent = L2Bean.L2UnPack(watch.getReceived().get(watch.getReceived().size() - 1));
        assertEquals(L2Send.KEY_USER_INFO, sent.key);
        // Byte 1 carries the height; masking with 0xFF reads it unsigned, because 182 is above 127
        // and would otherwise come back negative.
        assertEquals(182, sent.value[1] & 0xFF);
        // the birth date the screen keeps (none given: 2000-01-01) goes with it
        assertArrayEquals(new byte[]{2000 >> 8, (byte) 2000, 1, 1}, Arrays.copyOfRange(sent.value, 3, 7));
    }

    /** Opens the name dialog on the stored name and confirms it with the given text. */
    private Activity confirmName(String stored, String typed) {
        // The stored name is seeded before the screen opens, so the dialog starts from it.
        SharedPreUtil.savePre(app, "USER", "NAME", stored);
        Activity activity = open();
        tap(activity, R.id.tv_username);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With null the field keeps whatever text the dialog was given from the stored name.
        if (typed != null) {
            ((EditText) dialog.findViewById(R.id.tv_dialog_name)).setText(typed);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void nameIsCheckedThenStored() {
        // Two spaces count as an empty name: the nickname_null toast appears and "Old" stays
        // stored.
        Activity activity = confirmName("Old", "  ");
        assertEquals(activity.getString(R.string.nickname_null), ShadowToast.getTextOfLatestToast());
        assertEquals("Old", SharedPreUtil.readPre(app, "USER", "NAME"));

        // the field takes at most 12 characters, but a longer stored name reaches the check
        activity = confirmName("Thirteen char", null);
        // "Thirteen char" is 13 characters, one over the field's limit, so the length check
        // rejects it.
        assertEquals(activity.getString(R.string.name_isToLong), ShadowToast.getTextOfLatestToast());

        // An empty stored name with "Lin" typed passes both checks and reaches both the
        // preferences and the label.
        activity = confirmName("", "Lin");
        assertEquals("Lin", SharedPreUtil.readPre(app, "USER", "NAME"));
        assertEquals("Lin", ((TextView) activity.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void avatarFromTheAlbumIsCroppedAndStored() throws Exception {
        // An 800 by 600 PNG in the cache directory plays the picture chosen from the album.
        File picture = new File(app.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // External storage is marked mounted, as the saved avatar is read back from under
        // FileUtils.SDPATH.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = open();
        tap(activity, R.id.civ_avatar);
        // Item 1 of the chooser is the album; item 0, used in the next test, is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returns the picture's file URI as the pick result, just as an album app would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // "FACE" holds the file name relative to FileUtils.SDPATH.
        String face = SharedPreUtil.readPre(app, "USER", "FACE");
        Bitmap saved = BitmapFactory.decodeFile(FileUtils.SDPATH + face);
        // The 800 by 600 source comes back as a 400 by 400 square, so the crop changes both size
        // and aspect.
        assertEquals(400, saved.getWidth());
        assertEquals(400, saved.getHeight());
        assertTrue(face.endsWith(".JPEG"));
    }

    @Test
    public void avatarFromTheCameraIsTakenOnceItsPermissionIsGranted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = open();
        tap(activity, R.id.civ_avatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choosing the camera first asks for the CAMERA permission, and no capture intent has been
        // started yet.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // the system's prompt
        shadowOf(activity).getNextStartedActivityForResult();

        // Granting only changes what permission checks return, so the result callback is then
        // called by hand with the same request code.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the camera capture intent is the next one started.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
