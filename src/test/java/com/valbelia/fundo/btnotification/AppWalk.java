package com.valbelia.fundo.btnotification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.bluetooth.StandInWatch;
import com.valbelia.standin.DialMarketServer;
import com.valbelia.standin.GuideServer;
import com.valbelia.standin.QrCodeServer;
import com.valbelia.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): boots the app from its launcher intent and walks it. For each
 * screen it reaches it writes a PNG of the window to walk.out and prints the texts on screen.
 * walk.steps is a ';'-separated list: tap:ID_OR_TEXT, back, type:ID=TEXT, wait:MILLIS.
 * walk.position=LAT,LON[,CITY] is the stand-in location; walk.weather=TABLE adds the weather
 * server to walk.servers, with the log server (see servers()).
 * walk.watch=NAME,MAC,TYPE[,FEATURE+FEATURE...] binds a stand-in watch before the launch;
 * walk.nearby=NAME,MAC,TYPE[+NAME,MAC,TYPE...] powers on stand-in watches within reach, not bound;
 * walk.grant (any value) grants the app every permission it asks for, as a user would.
 * walk.firmware=VERSION,ADAPTATION gives it that firmware version and adaptation number.
 * walk.esim=ICCID:NAME:PROVIDER+... gives it an eSIM holding those profiles (the first enabled).
 * walk.records=KIND,yyyy-MM-dd HH:mm[,VALUE...];... gives it records it measured (sent on a sync; ecg on an ECG history request).
 * walk.servers (any value) starts the stand-in servers and points the base URL setting at them.
 * walk.market=DIR is the folder the dial market stand-in serves (default src/test/resources/dialmarket).
 * walk.contacts, walk.photo, walk.locale and walk.away are the phone's parts (see phone()).
 * More steps: hold:ID_OR_TEXT, tap:ID_OR_TEXT*N, pick:ID=VALUE, relaunch, watch:take, watch:close,
 * watch:walk=N.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppWalk {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The screens started for a result, with the request: the system hands the result back when they finish. */
    private final Map<Activity, Intent> forResults = new HashMap<>();
    private File out;
    private int shot;
    private int toasts;

    @Test
    public void walk() throws Exception {
        out = new File(System.getProperty("walk.out", "target/walk"));
        out.mkdirs();
        StandInWatch watch = bindWatch(System.getProperty("walk.watch", ""));
        List<StandInWatch> nearby = powerOnNearby(System.getProperty("walk.nearby", ""));
        firmware(watch, System.getProperty("walk.firmware", ""));
        StandInServer server = startServers(System.getProperty("walk.servers"));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        servers(server);
        phone();
        if (System.getProperty("walk.grant") != null) {
            android.app.Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
            android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    app.getPackageName() + "/com.mtk.app.notification.NeNotificationService");
        }
        start(launcher);
        show("start");
        for (String step : System.getProperty("walk.steps", "").split(";")) {
            step = step.trim();
            if (stack.isEmpty() && !step.equals("relaunch")) {
                break;
            }
            if (step.isEmpty()) {
                continue;
            }
            if (step.equals("back")) {
                Dialog dialog = topDialog();
                List<View> popups = topPopups();
                if (!popups.isEmpty()) {
                    View popup = popups.get(0);
                    popup.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    popup.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                } else if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
            } else if (step.startsWith("tap:") || step.startsWith("hold:")) {
                boolean hold = step.startsWith("hold:");
                String[] kn = step.substring(hold ? 5 : 4).split("\\*(?=\\d+$)");
                int times = kn.length > 1 ? Integer.parseInt(kn[1]) : 1;
                for (int i = 0; i < times; i++) {
                    if (i > 0) {
                        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS); // a user's quick pace
                    }
                    tap(find(kn[0], false), hold, step);
                }
            } else if (step.startsWith("pick:")) {
                String[] kv = step.substring(5).split("=", 2);
                pick(find(kv[0], true), kv[1]);
            } else if (step.equals("relaunch")) {
                while (!stack.isEmpty()) {
                    stack.pop().pause().stop().destroy();
                }
                start(launcher);
            } else if (step.startsWith("watch:")) {
                if (step.startsWith("watch:walk=")) {
                    watch.walk(Integer.parseInt(step.substring(11)));
                } else {
                    watch.pressCamera(step.substring(6).toUpperCase(java.util.Locale.ENGLISH));
                }
            } else if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((EditText) find(kv[0], true)).setText(kv[1]);
            } else if (step.startsWith("scroll:")) {
                View v = find(step.substring(7), true);
                if (v instanceof android.widget.AbsListView) {
                    ((android.widget.AbsListView) v).scrollListBy(v.getHeight() * 2 / 3);
                } else {
                    v.scrollBy(0, v.getHeight() * 2 / 3);
                }
            } else if (step.startsWith("wait:")) {
                ShadowLooper.idleMainLooper(Long.parseLong(step.substring(5)), TimeUnit.MILLISECONDS);
            } else {
                throw new AssertionError("unknown step: " + step);
            }
            show(step);
        }
        if (logServer != null) {
            for (com.pelrinor.weloopbtsmartdevice.net.StandInLogServer.Upload u : logServer.getUploads()) {
                System.out.println("== the log server received " + u.fileName + " (" + u.file.length + " bytes) " + u.params);
            }
        }
        if (watch != null) {
            System.out.println("== the watch received:");
            for (byte[] frame : watch.getReceived()) {
                System.out.println("   " + describe(frame));
            }
        }
        for (StandInWatch w : nearby) {
            if (!w.getReceived().isEmpty()) {
                System.out.println("== " + w.getName() + " (nearby) received:");
                for (byte[] frame : w.getReceived()) {
                    System.out.println("   " + describe(frame));
                }
            }
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * walk.servers: one stand-in server on 127.0.0.1 with the guide server (whose guide page it
     * serves too) and the WeChat QR server, set as the app's base URL.
     */
    private static StandInServer startServers(String spec) throws Exception {
        if (spec == null) {
            return null;
        }
        StandInServer server = new StandInServer();
        server.handle(GuideServer.PATH, new GuideServer(server.getBaseUrl() + "fundogroup/content/guide.html"))
                .handle(QrCodeServer.PATH, new QrCodeServer())
                .handle(DialMarketServer.PATH, new DialMarketServer(new File(System.getProperty("walk.market", "src/test/resources/dialmarket"))))
                .useAsBaseUrl(RuntimeEnvironment.getApplication());
        System.out.println("== stand-in servers at " + server.getBaseUrl());
        return server;
    }

    /**
     * walk.watch=NAME,MAC,TYPE: powers on a stand-in watch and binds it as the app's link screen
     * would (the bound watch's prefs); the service then connects to it when the app starts it.
     */
    private static StandInWatch bindWatch(String spec) throws java.text.ParseException {
        if (spec.isEmpty()) {
            return null;
        }
        String[] p = spec.split(",");
        StandInWatch watch = new StandInWatch(p[0], p[1], Integer.parseInt(p[2]));
        if (p.length > 3) {
            watch.addFeatures(p[3].replace('+', ','));
        }
        java.util.List<com.roam2free.lpa.model.ProfileInfo> profiles = new ArrayList<>();
        for (String profile : System.getProperty("walk.esim", "").split("\\+")) {
            String[] f = profile.split(":");
            if (f.length == 3) {
                profiles.add(new com.roam2free.lpa.model.ProfileInfo(f[0], f[1], f[1], f[2], profiles.isEmpty() ? 1 : 0));
            }
        }
        if (!profiles.isEmpty()) {
            watch.setEsimProfiles(profiles);
        }
        for (String record : System.getProperty("walk.records", "").split(";")) {
            String[] r = record.trim().split(",");
            if (r.length > 1) {
                watch.addRecord(r[0].toUpperCase(java.util.Locale.ENGLISH), new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm",
                        java.util.Locale.ENGLISH).parse(r[1]).getTime(), java.util.Arrays.copyOfRange(r, 2, r.length));
            }
        }
        if (System.getProperty("walk.away") == null) {
            watch.powerOn(); // walk.away: the bound watch stays out of reach
        }
        Context app = RuntimeEnvironment.getApplication();
        SharedPreUtil.savePre(app, "USER", "DEVICE_NAME", watch.getName());
        SharedPreUtil.savePre(app, "USER", "MAC", watch.getAddress());
        SharedPreUtil.savePre(app, "USER", "WATCH", String.valueOf(watch.getWatchType()));
        return watch;
    }

    /**
     * walk.nearby=NAME,MAC,TYPE[+NAME,MAC,TYPE...]: powers on stand-in watches within reach but not
     * bound (the app's link screen lists them; one at the bound watch's address plus one is its
     * bootloader for the firmware update).
     */
    private static List<StandInWatch> powerOnNearby(String spec) {
        List<StandInWatch> watches = new ArrayList<>();
        for (String nearby : spec.split("\\+")) {
            String[] p = nearby.split(",");
            if (p.length == 3) {
                StandInWatch watch = new StandInWatch(p[0], p[1], Integer.parseInt(p[2]));
                watch.powerOn();
                watches.add(watch);
            }
        }
        return watches;
    }

    /**
     * walk.firmware=VERSION,ADAPTATION: the firmware version and adaptation number the watch tells.
     */
    private static void firmware(StandInWatch watch, String spec) {
        if (watch != null && !spec.isEmpty()) {
            String[] p = spec.split(",");
            watch.setFirmware(p[0], Integer.parseInt(p[1]));
        }
    }

    /**
     * A frame as text when it is a text command, else in hex.
     */
    private static String describe(byte[] frame) {
        if (frame.length > 0 && frame[0] >= 'A' && frame[0] <= 'Z') {
            return new String(frame, StandardCharsets.UTF_8);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : frame) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    /**
     * The newest dialog that shows over the top screen, or null.
     */
    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context c = dialog.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (dialog.isShowing() && c == top()) {
                return dialog;
            }
        }
        return null;
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        boolean forResult = false;
        if (!stack.isEmpty()) {
            for (ShadowActivity.IntentForResult r; (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                forResult |= r.intent == intent && r.requestCode >= 0;
            }
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (forResult) {
            forResults.put(top(), intent);
        }
    }

    /**
     * Lets the app run for a moment, follows the screens and services it started, then prints and draws.
     */
    private void show(String step) throws Exception {
        for (int round = 0; round < 10; round++) {
            Thread.sleep(300); // lets the app's own threads (network, database) answer
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Class<?> cls = Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(cls.asSubclass(android.app.Service.class), service).create().startCommand(0, 0);
            }
            Intent next = null;
            for (ActivityController<? extends Activity> c : stack) {
                Intent i = shadowOf(c.get()).getNextStartedActivity();
                if (i != null) {
                    next = i;
                }
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                Activity done = stack.pop().pause().stop().destroy().get();
                Intent request = forResults.remove(done);
                if (!stack.isEmpty() && request != null) {
                    shadowOf(top()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                if (!stack.isEmpty() && next == null) {
                    stack.peek().restart().resume();
                }
            }
            if (next != null && next.getComponent() != null) {
                start(next);
                continue;
            }
            if (next != null && answer(next)) {
                continue;
            }
            if (round >= 2) {
                break;
            }
        }
        if (stack.isEmpty()) {
            System.out.println("== " + step + ": the app closed");
            return;
        }
        Activity a = top();
        String name = String.format("%02d-%s", shot++, a.getClass().getSimpleName());
        System.out.println("== " + name + " (after " + step + ")");
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        Dialog dialog = topDialog();
        View dialogView = dialog != null ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            texts.add("[dialog]");
            collect(dialogView, texts);
        }
        List<View> popups = topPopups();
        for (View popup : popups) {
            texts.add("[pop-up]");
            collect(popup, texts);
        }
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            texts.add("[toast] " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        for (String t : texts) {
            System.out.println("   " + t);
        }
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        draw(a.getWindow().getDecorView(), canvas, 720, 1280, false);
        if (dialogView != null) {
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            draw(dialogView, canvas, 720, 1280, true);
        }
        for (int i = popups.size() - 1; i >= 0; i--) {
            View popup = popups.get(i);
            popup.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            popup.layout(0, 0, popup.getMeasuredWidth(), popup.getMeasuredHeight());
            int save = canvas.save();
            canvas.translate(0, 1280 - popup.getMeasuredHeight());
            popup.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (FileOutputStream o = new FileOutputStream(new File(out, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private static void draw(View root, Canvas canvas, int w, int h, boolean wrap) {
        if (!wrap || root.getWidth() == 0) {
            int mode = wrap ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, mode), View.MeasureSpec.makeMeasureSpec(h, mode));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        int save = canvas.save();
        canvas.translate((w - root.getMeasuredWidth()) / 2f, (h - root.getMeasuredHeight()) / 2f);
        root.draw(canvas);
        canvas.restoreToCount(save);
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.widget.NumberPicker) {
            texts.add("[" + shown((android.widget.NumberPicker) v, ((android.widget.NumberPicker) v).getValue()) + "]");
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /**
     * Finds the shown view by its id name, or else by its text, in the showing pop-ups and dialog
     * first, then the screen. Of the views that share the id or text, the one on screen is taken.
     */
    private View find(String key, boolean idOnly) throws ClassNotFoundException {
        List<View> roots = new ArrayList<>(topPopups());
        Dialog dialog = topDialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        int id = top().getResources().getIdentifier(key, "id", top().getPackageName());
        for (View root : roots) {
            List<View> found = new ArrayList<>();
            if (id != 0) {
                findShown(root, id, null, found);
            }
            if (found.isEmpty() && !idOnly) {
                findShown(root, 0, key, found);
            }
            for (View v : found) {
                if (v.getGlobalVisibleRect(new android.graphics.Rect())) {
                    return v;
                }
            }
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        return null;
    }

    private static void findShown(View v, int id, String text, List<View> found) {
        if (!v.isShown()) {
            return;
        }
        if (id != 0 ? v.getId() == id : v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findShown(((ViewGroup) v).getChildAt(i), id, text, found);
            }
        }
    }

    /**
     * Taps (or long-presses) the view, or the clickable view holding it; a row of a list is
     * tapped as the list's item.
     */
    private static void tap(View v, boolean hold, String step) {
        while (v != null && !(hold ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof View
                && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("nothing to tap: " + step);
        }
        if (v.getParent() instanceof android.widget.AdapterView && !hold && !v.isClickable()) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else if (hold) {
            v.performLongClick();
        } else {
            v.performClick();
        }
    }

    /**
     * Sets a NumberPicker to the value (a number or the text it shows) as a user's scroll would,
     * so its listener hears the change; a DatePicker takes yyyy-MM-dd.
     */
    private static void pick(View v, String value) {
        if (v instanceof android.widget.DatePicker) {
            String[] d = value.split("-");
            ((android.widget.DatePicker) v).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
            return;
        }
        android.widget.NumberPicker picker = (android.widget.NumberPicker) v;
        int to = -1;
        for (int n = picker.getMinValue(); n <= picker.getMaxValue() && to < 0; n++) {
            if (value.equals(shown(picker, n)) || value.equals(String.valueOf(n))) {
                to = n;
            }
        }
        if (to < 0) {
            throw new AssertionError("no value " + value + " in " + v);
        }
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, to),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    /**
     * The text a NumberPicker shows for the value.
     */
    private static String shown(android.widget.NumberPicker picker, int n) {
        String[] shown = picker.getDisplayedValues();
        return shown != null ? shown[n - picker.getMinValue()]
                : (String) org.robolectric.util.ReflectionHelpers.callInstanceMethod(picker, "formatNumber",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, n));
    }

    /**
     * The windows of the pop-ups that show over the top screen, newest first.
     */
    private List<View> topPopups() throws ClassNotFoundException {
        List<View> popups = new ArrayList<>();
        Object global = org.robolectric.util.ReflectionHelpers.callStaticMethod(
                Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = org.robolectric.util.ReflectionHelpers.getField(global, "mViews");
        for (View v : views) {
            Context c = v.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (v.getClass().getName().startsWith("android.widget.PopupWindow") && v.isShown() && c == top()) {
                popups.add(0, v);
            }
        }
        return popups;
    }

    private com.pelrinor.weloopbtsmartdevice.net.StandInLogServer logServer;

    /**
     * walk.position sets the stand-in location. With walk.servers, the log server and, given its
     * table in walk.weather, the weather server hang on the stand-in server too.
     */
    private void servers(StandInServer server) {
        String position = System.getProperty("walk.position", "");
        if (!position.isEmpty()) {
            RuntimeEnvironment.getApplication().getSharedPreferences("amap", 0).edit()
                    .putString("position", position).commit();
        }
        if (server == null) {
            return;
        }
        String weather = System.getProperty("walk.weather", "");
        if (!weather.isEmpty()) {
            server.handle(com.pelrinor.weloopbtsmartdevice.net.StandInWeatherServer.PATH,
                    new com.pelrinor.weloopbtsmartdevice.net.StandInWeatherServer(weather));
        }
        logServer = new com.pelrinor.weloopbtsmartdevice.net.StandInLogServer("YOUR_APP_SECRET");
        server.handle(com.pelrinor.weloopbtsmartdevice.net.StandInLogServer.PATH, logServer);
    }

    private File photo;
    private int picked;

    /**
     * The phone's parts: walk.contacts=NAME:NUMBER+... its contacts (the contact picker answers
     * with the next of them), walk.photo=FILE the picture the picture pick and the camera answer
     * with, walk.locale=TAG its language (e.g. zh-rCN).
     */
    private void phone() {
        for (String contact : System.getProperty("walk.contacts", "").split("\\+")) {
            String[] f = contact.split(":", -1);
            if (!contact.isEmpty()) {
                WalkContacts.CONTACTS.add(new String[]{f[0], f.length > 1 ? f[1] : ""});
            }
        }
        Robolectric.setupContentProvider(WalkContacts.class, android.provider.ContactsContract.AUTHORITY);
        // its speaker plays any sound the app gives it (half a second)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        if (System.getProperty("walk.photo") != null) {
            photo = new File(System.getProperty("walk.photo"));
        }
        String locale = System.getProperty("walk.locale", "");
        if (!locale.isEmpty()) {
            RuntimeEnvironment.setQualifiers("+" + locale);
            java.util.Locale.setDefault(java.util.Locale.forLanguageTag(locale.replace("-r", "-")));
        }
    }

    /**
     * Answers a screen the phone's system would show: the contact picker, the picture pick and
     * the camera. Returns false for any other.
     */
    private boolean answer(Intent request) throws Exception {
        Intent result = new Intent();
        if (Intent.ACTION_PICK.equals(request.getAction()) && "vnd.android.cursor.dir/phone_v2".equals(request.getType())
                && picked < WalkContacts.CONTACTS.size()) {
            result.setData(WalkContacts.uri(picked++));
        } else if (Intent.ACTION_GET_CONTENT.equals(request.getAction()) && photo != null) {
            result.setData(android.net.Uri.fromFile(photo));
        } else if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction()) && photo != null) {
            result.putExtra("data", android.graphics.BitmapFactory.decodeFile(photo.getPath()));
        } else {
            return false;
        }
        System.out.println("== the phone answers " + request.getAction() + " with " + (result.getData() != null ? result.getData() : photo));
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, result);
        return true;
    }
}
