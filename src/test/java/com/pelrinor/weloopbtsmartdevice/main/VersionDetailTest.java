/*
 * Robolectric tests of uploading today's app log from the VersionDetail screen to a
 * StandInLogServer. uploadToday points the "server" BASE_URL preference at the given URL, writes a
 * log line, opens the screen, long-presses the version code and picks the first item of the dialog
 * that appears. The upload runs off the main thread, so waitFor sleeps in real time and idles the
 * main looper until a toast or dialog shows the result. The server records each upload with its
 * parameters, file, file name and whether its signature checked out.
 */
package com.pelrinor.weloopbtsmartdevice.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.maxcares.aliensx.R;
import com.obvelio.utils.Log;
import com.pelrinor.weloopbtsmartdevice.net.StandInLogServer;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionDetailTest {
    /**
     * The server checks each upload's signature against this app secret and reports the result as
     * signValid.
     */
    private final StandInLogServer server = new StandInLogServer("YOUR_APP_SECRET");
    private VersionDetail activity;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the screen on the server's URL and asks for today's log by the long press. */
    private void uploadToday(String url) {
        SharedPreUtil.savePre(RuntimeEnvironment.getApplication(), "server", "BASE_URL", url);
        Log.i("VersionDetailTest", "a line of today's log");
        activity = Robolectric.buildActivity(VersionDetail.class).setup().get();
        TextView versionCode = activity.findViewById(R.id.versionCodeText);
        // The long press is made on this text, and the check confirms the screen shows the
        // expected version code.
        assertEquals("VersionCode: 11", versionCode.getText().toString());
        versionCode.performLongClick();
        // The latest dialog is the list that the long press opened, and its first item asks for
        // today's log.
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s, and then fails if the condition still does not
     * hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void uploadsTodaysLogSigned() throws Exception {
        // start(0) lets the system pick a free port and returns the URL the app is pointed at.
        uploadToday(server.start(0));
        waitFor(() -> activity.getString(R.string.upload_app_log_success).equals(ShadowToast.getTextOfLatestToast()));

        StandInLogServer.Upload upload = server.getUploads().get(0);
        assertTrue(upload.signValid);
        assertEquals("YOUR_APP_KEY", upload.params.get("appKey"));
        // The uploaded file is a zip whose first entry holds the log text.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.file));
        zip.getNextEntry();
        assertTrue(new String(zip.readAllBytes()).contains("a line of today's log"));
        // the zip is gone once uploaded
        assertFalse(new File(Log.getInstance(activity).getDefaultLogFileSaveDir(), upload.fileName).exists());
    }

    @Test
    public void failedUploadOffersRetry() throws Exception {
        int port;
        // The port is taken from a socket that is closed right away, so nothing listens there and
        // the first upload fails to connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        uploadToday("http://127.0.0.1:" + port + "/");
        // Waits until the retry dialog is showing with its positive button, which the failure path
        // creates.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null);
        androidx.appcompat.app.AlertDialog retry = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) retry.findViewById(android.R.id.message)).getText().toString()
                .contains(activity.getString(R.string.check_network_message)));

        // The server now starts on the port the app already uses, so the retry reaches it.
        server.start(port);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.getUploads().size() == 1
                && activity.getString(R.string.upload_app_log_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
