package com.valbelia.fundo.btnotification.newui2.device;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrinor.bluetoothgyl.L2Bean;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.valbelia.bluetooth.StandInWatch;
import com.valbelia.fundo.btnotification.R;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device tab as the app runs it, for the tests: a stand-in watch bound and the service
 * connected to it, and the tab hosted in an activity.
 */
public class DeviceTab {
    public static final String MAC = "C0:11:22:33:44:55";

    public final Application app = RuntimeEnvironment.getApplication();
    public StandInWatch watch;
    public ServiceController<MainService> service;
    public FragmentActivity activity;
    private ActivityController<FragmentActivity> host;

    /**
     * Binds a stand-in watch of the type (powered on, or out of reach) and starts the service.
     */
    public DeviceTab bind(int watchType, boolean powerOn) {
        return bind(new StandInWatch("Watch7", MAC, watchType), powerOn);
    }

    public DeviceTab bind(StandInWatch watch, boolean powerOn) {
        this.watch = watch;
        if (powerOn) {
            watch.powerOn();
        }
        SharedPreUtil.savePre(app, "USER", "DEVICE_NAME", watch.getName());
        SharedPreUtil.savePre(app, "USER", "MAC", watch.getAddress());
        SharedPreUtil.savePre(app, "USER", "WATCH", "" + watch.getWatchType());
        return start();
    }

    public DeviceTab start() {
        EventBus.getDefault().removeAllStickyEvents();
        com.valbelia.utils.DoubleTapGuard.reset();
        MainService.ISSYNWATCHINFO = false;
        service = Robolectric.buildService(MainService.class).create();
        idle(100);
        return this;
    }

    public DeviceTab host() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = host.get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DeviceFragmentUI2.newInstance()).commitNow();
        idle(200);
        return this;
    }

    public void stop() {
        if (host != null) {
            host.destroy();
        }
        if (watch != null) {
            watch.powerOff();
        }
        service.destroy();
        idle(100);
    }

    public static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper until the condition holds (work on other threads included), at most 5 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
    }

    /**
     * The row showing the text; null when the tab does not show it.
     */
    public View row(int textRes) {
        RecyclerView items = activity.findViewById(R.id.items);
        String text = activity.getString(textRes);
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (text.contentEquals(((TextView) row.findViewById(R.id.item_content_text)).getText())) {
                return row;
            }
        }
        return null;
    }

    public List<String> rows() {
        List<String> rows = new ArrayList<>();
        ViewGroup items = activity.findViewById(R.id.items);
        for (int i = 0; i < items.getChildCount(); i++) {
            rows.add(((TextView) items.getChildAt(i).findViewById(R.id.item_content_text)).getText().toString());
        }
        return rows;
    }

    /**
     * Taps the row, after the debounce of the previous tap.
     */
    public void tap(int textRes) {
        idle(600);
        row(textRes).performClick();
        idle(100);
    }

    public void toggle(int textRes) {
        row(textRes).findViewById(R.id.toggle_button).performClick();
        idle(100);
    }

    /**
     * The frames of the L2 command and key that the watch received.
     */
    public List<L2Bean> frames(int cmd, int key) {
        List<L2Bean> frames = new ArrayList<>();
        for (byte[] data : watch.getReceived()) {
            L2Bean bean = L2Bean.L2UnPack(data);
            if (bean != null && bean.cmd == cmd && bean.key == key) {
                frames.add(bean);
            }
        }
        return frames;
    }

    /**
     * The text commands the watch received.
     */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (byte[] data : watch.getReceived()) {
            if (L2Bean.L2UnPack(data) == null) {
                texts.add(new String(data, StandardCharsets.UTF_8));
            }
        }
        return texts;
    }
}
