package com.valbelia.fundo.btnotification.newui2.dialmarket;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvelio.fundo.WatchFace.WatchFaceCompatInfo;
import com.obvelio.watchFace.WatchFaceView;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.bluetooth.StandInWatch;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui2.dialpush.DialLocalInfoEntity;
import com.valbelia.fundo.btnotification.newui2.dialpush.DialPushActivityUI3MixMtk;
import com.valbelia.fundo.btnotification.newui2.dialpush.WatchFaceSimulationActivity;
import com.valbelia.fundo.dialog.DialPushProgressDialogActivityModify;
import com.valbelia.fundo.entity.DialModel;
import com.valbelia.standin.DialMarketServer;
import com.valbelia.standin.StandInServer;
import com.valbelia.utils.DoubleTapGuard;
import com.valbelia.utils.GsonUtils;
import com.valbelia.utils.LiteOrmDBUtil;
import com.yalantis.ucrop.UCropActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialMarketTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root of the served catalogue; each dial's file sits at "<id>/dial" beneath it.
     */
    private File market;
    private StandInServer server;
    private StandInWatch watch;
    /**
     * Stays null unless bindWatch ran, which is how tearDown knows whether a watch has to be
     * powered off as well.
     */
    private ServiceController<MainService> service;

    @Before
    public void setUp() throws Exception {
        // EventBus.getDefault() is a process-wide singleton, so sticky events from one test would
        // otherwise reach the next.
        EventBus.getDefault().removeAllStickyEvents();
        // Clears click-guard state left over from an earlier test.
        DoubleTapGuard.reset();
        // The resource folder is resolved through a URI so that File accepts the path.
        market = new File(getClass().getResource("/dialmarket").toURI());
        server = new StandInServer().handle(DialMarketServer.PATH, new DialMarketServer(market));
        server.useAsBaseUrl(app);
        // Granted up front, so screens that check storage permission go ahead without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
        // watch and service are only set together in bindWatch, so one check covers both.
        if (service != null) {
            service.destroy();
            watch.powerOff();
        }
    }

    /**
     * Binds a powered stand-in watch and starts the service, which connects to it.
     */
    private void bindWatch() {
        watch = new StandInWatch("Watch7", "C0:11:22:33:44:55", 1);
        watch.powerOn();
        // MAC and watch type are saved before the service is created, so it finds a bound watch as
        // it starts.
        SharedPreUtil.savePre(app, "USER", "MAC", watch.getAddress());
        SharedPreUtil.savePre(app, "USER", "WATCH", "1");
        service = Robolectric.buildService(MainService.class).create();
        // Runs the work the service posted to the main looper, including its connection to the
        // watch.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Describes a round 240 x 240 screen that supports custom faces and at most two backgrounds;
     * screens read it from a sticky event.
     */
    private static WatchFaceCompatInfo compatInfo() {
        WatchFaceCompatInfo info = new WatchFaceCompatInfo();
        info.supportCustomFace = true;
        info.isCircleScreen = true;
        info.screenW = info.screenH = 240;
        info.maxBackgroundNumber = 2;
        info.features = new byte[]{1};
        return info;
    }

    /** Lets the app and its threads run (clock moving) until the condition holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds: each sleeps 20 ms of real time for background threads and moves the
        // clock 600 ms. That allows about 4 s of real time and 120 s of virtual time before the
        // final assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<TextView> texts(View v, List<TextView> found) {
        // Fixed 720 px width and at most 4000 px height. Adapter views such as GridView only
        // create their rows during layout, so without this pass many texts would not exist yet.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        collect(v, found);
        return found;
    }

    private static void collect(View v, List<TextView> found) {
        // Only visible text views count; the recursion is depth-first, so the list follows the
        // order of the view tree.
        if (v instanceof TextView && v.isShown()) {
            found.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    private static List<String> shown(Activity a) {
        List<String> s = new ArrayList<>();
        for (TextView t : texts(a.findViewById(android.R.id.content), new ArrayList<>())) {
            s.add(t.getText().toString());
        }
        return s;
    }

    private DialPushMarketActivity openMarket() throws InterruptedException {
        // Posted before the activity is built, because the market reads the compatibility info as
        // it is created.
        EventBus.getDefault().postSticky(compatInfo());
        DialPushMarketActivity a = Robolectric.buildActivity(DialPushMarketActivity.class).setup().get();
        // The photo section's title is treated as the sign that the catalogue has loaded.
        waitFor(() -> shown(a).contains("Your photo"));
        return a;
    }

    @Test
    public void marketListsTheCataloguesTopicsAndDials() throws Exception {
        DialPushMarketActivity a = openMarket();

        List<String> s = shown(a);
        // The list itself is the failure message, so a failing run shows what was on screen.
        assertTrue(s.toString(), s.containsAll(List.of("Sport", "Photo", "Popular", "Your photo")));
        // three dials, each with its install button
        assertEquals(3, s.stream().filter("Install"::equals).count());

        // a topic opens its dial list
        texts(a.findViewById(android.R.id.content), new ArrayList<>());
        GridView topics = a.findViewById(R.id.gv_header);
        // Position 0 is the first topic; the click records a start of the topic's dial list.
        topics.performItemClick(topics.getChildAt(0), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DialPushDetailActivity.class.getName(), next.getComponent().getClassName());
        DialPushDetailActivity detail = Robolectric.buildActivity(DialPushDetailActivity.class, next).setup().get();
        // The detail screen loads its dials in the background; the first topic holds two, the
        // first of them 1001.
        waitFor(() -> detail.mDatas.size() == 2);
        assertEquals("1001", detail.mDatas.get(0).getDialPanelId());
    }

    private DialPushInstallCommonActivity openInstall() throws Exception {
        DialPushMarketActivity a = openMarket();
        // Clicks the first "Install" in tree order, which belongs to dial 1001, as
        // installPutsTheServersDialFileOnTheWatch checks.
        for (TextView t : texts(a.findViewById(android.R.id.content), new ArrayList<>())) {
            if (t.getText().toString().equals("Install")) {
                t.performClick();
                break;
            }
        }
        Intent next = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(DialPushInstallCommonActivity.class, next).setup().get();
    }

    @Test
    public void installPutsTheServersDialFileOnTheWatch() throws Exception {
        bindWatch();
        DialPushInstallCommonActivity install = openInstall();
        // Gives the install screen a second of clock time to load the dial's details before the
        // button is pressed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        install.findViewById(R.id.btn_install).performClick();
        // tv_right is the confirming button of the dialog that the install button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();

        byte[] dial = Files.readAllBytes(new File(market, "1001/dial").toPath());
        waitForInstall();
        // The watch must hold exactly the bytes the server published for dial 1001.
        assertArrayEquals(dial, watch.getWatchFace(1001));
        // A finished install also records one use of the dial in the local database.
        assertEquals(1, LiteOrmDBUtil.getQueryByWhere(DialLocalInfoEntity.class, "dialPanelId=?", "1001").get(0).getDialUsageCount());
    }

    /** Lets the download (FileDownloader runs it in a service of the app) and the push finish. */
    private void waitForInstall() throws InterruptedException {
        waitFor(() -> {
            // Robolectric only records started services. Each recorded start, such as the
            // downloader's, is built, created and sent a start command here so the download
            // actually runs.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                try {
                    Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create().startCommand(0, 0);
                } catch (ClassNotFoundException e) {
                    // The lambda cannot throw a checked exception, so a missing class fails the
                    // test as an assertion error.
                    throw new AssertionError(e);
                }
            }
            // The install-complete toast marks the end of both download and push.
            return ShadowToast.showedToast(app.getString(R.string.install_complete));
        });
    }

    @Test
    public void photoDialInstalledFromTheMarketTakesAPictureInWatchFacesAndPushesIt() throws Exception {
        bindWatch();
        DialPushMarketActivity a = openMarket();
        List<TextView> installs = new ArrayList<>();
        for (TextView t : texts(a.findViewById(android.R.id.content), new ArrayList<>())) {
            if (t.getText().toString().equals("Install")) {
                installs.add(t);
            }
        }
        // the last one is the photo dial's, which opens the photo install screen
        installs.get(installs.size() - 1).performClick();
        // Dial 2001's install button opens the photo install screen rather than the common one.
        DialPushInstallPhotoActivity install = Robolectric.buildActivity(DialPushInstallPhotoActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        install.findViewById(R.id.tv_install).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitForInstall();

        // Watch faces: the downloaded dial, then its background
        DialPushActivityUI3MixMtk faces = Robolectric.buildActivity(DialPushActivityUI3MixMtk.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The guard is reset before each click that follows others closely, so none is treated as
        // a repeat.
        DoubleTapGuard.reset();
        faces.findViewById(R.id.ll_change_bg).performClick();
        DialPushInstallPhotoActivity photo = Robolectric.buildActivity(DialPushInstallPhotoActivity.class,
                shadowOf(faces).getNextStartedActivity()).setup().get();
        // Earlier toasts, such as install complete, are cleared so the null check below only sees
        // toasts from the tile tap.
        ShadowToast.reset();
        DoubleTapGuard.reset();
        GridView grid = photo.findViewById(R.id.gv_list);
        // getView builds a fresh row for position 0, the add tile; its content frame takes the
        // click.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.fl_content).performClick();
        shadowOf(getMainLooper()).idle();

        // No toast means the tap was not refused, which it would be if the dial could take no more
        // backgrounds.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The tap opens the photo-source dialog, with the album option showing.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).isShown());

        // the picture, cropped to the watch's screen, goes to the watch as the dial's background
        pickAndCrop(photo);
        DoubleTapGuard.reset();
        photo.findViewById(R.id.tv_install).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitForInstall();
        // Exactly one background reaches the watch for dial 2001.
        List<byte[]> backgrounds = watch.getBackgrounds(2001);
        assertEquals(1, backgrounds.size());
        Bitmap pushed = BitmapFactory.decodeByteArray(backgrounds.get(0), 0, backgrounds.get(0).length);
        Bitmap cropped = BitmapFactory.decodeFile(LiteOrmDBUtil.getQueryByWhere(DialLocalInfoEntity.class, "dialPanelId=?", "2001").get(0).getBackgroundPath());
        // A 400 x 300 picture cropped to the 240 px screen ends up 240 px wide.
        assertEquals(240, cropped.getWidth());
        // The pushed bytes decode to the same picture as the crop saved in the dial's database
        // row.
        assertTrue(cropped.sameAs(pushed));
    }

    /**
     * Picks a 400 x 300 picture from the album (the photo dialog showing) and crops it.
     */
    private void pickAndCrop(DialPushInstallPhotoActivity a) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        // Choosing the album starts a content picker for a result.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream os = new FileOutputStream(photo)) {
            Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            // A single colour keeps the PNG small; only its size matters for the crop.
            b.eraseColor(0xFF3366CC);
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // Feeds the picker's result back as though the user had chosen the saved file.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // the picture is cropped to the watch's screen
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The first visible text in the crop screen's tree is tapped to complete the crop, which
        // then sets the activity's result.
        texts(cropper.findViewById(android.R.id.content), new ArrayList<>()).get(0).performClick();
        ShadowActivity cropShadow = shadowOf(cropper);
        // The crop screen's own result code and intent are handed back to the photo screen.
        shadowOf(a).receiveResult(crop.intent, cropShadow.getResultCode(), cropShadow.getResultIntent());
    }

    @Test
    public void installIsRefusedWhenTheWatchIsNotConnected() throws Exception {
        // No watch is bound here, so the service is never started and nothing is connected.
        DialPushInstallCommonActivity install = openInstall();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        install.findViewById(R.id.btn_install).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(app.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        // No push-start sticky event means the push never began.
        assertEquals(null, EventBus.getDefault().getStickyEvent(MessageEvent.DialPushEvent.OnPushStart.class));
    }

    @Test
    public void photoDialAddsAndDeletesABackground() throws Exception {
        // A photo dial, 2001, that can switch backgrounds on a 240 x 240 face; at most two
        // backgrounds are allowed.
        DialModel model = GsonUtils.gson().fromJson("{\"dialPanelId\":\"2001\",\"supportSwitchBg\":true,\"width\":240,\"height\":240}", DialModel.class);
        model.setMaxSupportBackgroundNumber(2);
        EventBus.getDefault().postSticky(new MessageEvent.DialInfoEvent.CompatInfoFromMarket(compatInfo()));
        // The photo screen reads the compatibility info and the model from these sticky events
        // when it is created.
        EventBus.getDefault().postSticky(new MessageEvent.DialInfoEvent.ModelInfo(model));
        DialPushInstallPhotoActivity a = Robolectric.buildActivity(DialPushInstallPhotoActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gv_list);

        // the add tile, then the album in the dialog
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.fl_content).performClick();
        shadowOf(getMainLooper()).idle();
        pickAndCrop(a);

        // Two tiles: the new background and the add tile.
        assertEquals(2, grid.getAdapter().getCount());
        // The sticky event holds this same model object, so the screen's change shows up on it
        // directly.
        String background = model.getBackgroundPath();
        assertTrue(new File(background).exists());
        assertEquals(240, android.graphics.BitmapFactory.decodeFile(background).getWidth());
        assertEquals(background, LiteOrmDBUtil.getQueryByWhere(DialLocalInfoEntity.class, "dialPanelId=?", "2001").get(0).getBackgroundPath());

        // Lets the screen finish its work on the new background before it is deleted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_delete).performClick();

        assertEquals(1, grid.getAdapter().getCount());
        // Deleting the only background leaves an empty path in the dial's row rather than removing
        // the row.
        assertEquals("", LiteOrmDBUtil.getQueryByWhere(DialLocalInfoEntity.class, "dialPanelId=?", "2001").get(0).getBackgroundPath());
    }

    @Test
    public void simulatorRendersTheDialFile() throws Exception {
        DialModel model = new DialModel();
        model.setDownloaded(true);
        // Dial 1002's file from the catalogue, marked as already downloaded so the simulator
        // renders it from disk.
        model.setSavePath(new File(market, "1002/dial").getPath());
        EventBus.getDefault().postSticky(new WatchFaceSimulationActivity.Param(model));

        WatchFaceSimulationActivity a = Robolectric.buildActivity(WatchFaceSimulationActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        assertNotNull(((ImageView) a.findViewById(R.id.face_preview)).getDrawable());
        WatchFaceView face = a.findViewById(R.id.face_view);
        Bitmap drawn = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // The view was never laid out in a window, so it is given its 240 x 240 bounds before it
        // is drawn by hand.
        face.layout(0, 0, 240, 240);
        face.draw(new android.graphics.Canvas(drawn));
        // the dial's background, in its colour, fills the middle
        assertEquals(0xFFE53935, drawn.getPixel(120, 20));
    }

    @Test
    public void watchFacesKeepsTheChosenDialWhenItComesBack() {
        // Two dials recorded as downloaded, so the watch-faces screen lists both locally.
        for (String id : new String[]{"1001", "1002"}) {
            DialLocalInfoEntity e = new DialLocalInfoEntity();
            e.setDialPanelId(id);
            e.setSavePath(new File(market, id + "/dial").getPath());
            e.setDownloadStatus(1);
            LiteOrmDBUtil.insert(e);
        }
        EventBus.getDefault().postSticky(compatInfo());
        ActivityController<DialPushActivityUI3MixMtk> faces = Robolectric.buildActivity(DialPushActivityUI3MixMtk.class).setup();
        GridView grid = faces.get().findViewById(R.id.gv_dial_remote);
        // Selects the second dial, 1002.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Pausing and resuming stands in for returning to the screen; the selection must survive
        // it.
        faces.pause().resume();
        DoubleTapGuard.reset();
        faces.get().findViewById(R.id.ll_push).performClick();
        // Pushing posts the chosen dial's model as a sticky event, and it must still be 1002
        // rather than the first dial.
        assertEquals("1002", EventBus.getDefault().getStickyEvent(MessageEvent.DialInfoEvent.ModelInfo.class).dialModel.getDialPanelId());
    }

    @Test
    public void pushProgressScreenStopsAnimatingOnceClosed() {
        EventBus.getDefault().postSticky(new MessageEvent.DialPushEvent.OnPushStart(false, true));
        ActivityController<DialPushProgressDialogActivityModify> progress =
                Robolectric.buildActivity(DialPushProgressDialogActivityModify.class).setup();
        View dial = progress.get().findViewById(R.id.dial_progress_view);
        // Takes the progress screen through to destroy, as when it closes.
        progress.pause().stop().destroy();
        // Cleared after destroy, so only invalidations after closing count.
        shadowOf(dial).clearWasInvalidated();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A whole second of clock time passes with no redraw of the progress view, so its
        // animation has stopped.
        assertFalse(shadowOf(dial).wasInvalidated());
    }
}
