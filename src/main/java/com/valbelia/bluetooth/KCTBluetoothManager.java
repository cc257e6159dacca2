/*
 * Runs as a process-wide singleton: connect swaps in a new Conn, and send queues each request with
 * a main-thread timeout before writing it. The Conn listener routes each incoming frame either to
 * a matching pending request or to the outer listener. A pending request leaves the queue once, by
 * response, timeout or disconnect, and its listener hears just that outcome. Every state change
 * goes through setConnectState, which fails pending requests on disconnect before notifying.
 */
package com.valbelia.bluetooth;

import android.os.Handler;
import android.os.Looper;

import com.obvelio.fundo.WatchFace.WatchFaceCompatInfo;
import com.obvelio.fundo.WatchFace.WatchFaceItem;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.pkt.FunDo.WatchFacePkt;
import com.valbelia.bluetooth.pkt.Pkt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Keeps the link to the bound watch: connects, writes frames, matches FunDo responses to their
 * requests and hands every other frame from the watch to its listener.
 */
public class KCTBluetoothManager {

    /**
     * These are the values getConnectState returns and the listener hears; there is no state 1
     * here.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public interface Listener {
        void onConnectState(BluetoothLeDevice device, int state);

        void onReceive(BluetoothLeDevice device, byte[] data);
    }

    private static KCTBluetoothManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Requests written but not yet answered, in send order; the first one whose command accepts a
     * frame gets it.
     */
    private final List<Pending> mPending = new ArrayList<>();
    private Listener mListener;
    private BluetoothLeDevice mDevice;
    private Conn mConn;
    private int mConnectState = STATE_DISCONNECTED;
    private int mWeatherSupportType = -1;

    public static synchronized KCTBluetoothManager getInstance() {
        if (sInstance == null) {
            sInstance = new KCTBluetoothManager();
        }
        return sInstance;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public int getConnectState() {
        return mConnectState;
    }

    /**
     * The weather level the watch told in its device info; -1 until it did.
     */
    public int getWeatherSupportType() {
        return mWeatherSupportType;
    }

    public void setWeatherSupportType(int weatherSupportType) {
        mWeatherSupportType = weatherSupportType;
    }

    /**
     * Tears down any current link first, so its pending requests fail and the listener hears
     * STATE_DISCONNECTED before STATE_CONNECTING for the new device. A null Conn from open counts
     * as a failed connect.
     */
    public void connect(BluetoothLeDevice device) {
        disConnect();
        mDevice = device;
        setConnectState(STATE_CONNECTING);
        mConn = Conn.open(device, mConnListener);
        setConnectState(mConn != null ? STATE_CONNECTED : STATE_DISCONNECTED);
    }

    public void disConnect() {
        if (mConn != null) {
            mConn.close();
            mConn = null;
            setConnectState(STATE_DISCONNECTED);
        }
    }

    /**
     * Writes a frame to the watch; false when there is no link.
     */
    public boolean write(byte[] data, boolean first) {
        if (mConn == null) {
            return false;
        }
        mConn.write(data, first);
        return true;
    }

    /**
     * Sends a text command of the MediaTek watches.
     */
    public void sendCommand_a2d(byte[] data) {
        write(data, false);
    }

    /**
     * Sends the request; the listener hears of its responses, or of a failure: no link, or no
     * answer within {@link Cmd#TIMEOUT}.
     */
    public void send(final Cmd cmd, final Cmd.Listener listener) {
        // With no link the failure is reported at once, with a null Conn, and nothing is queued.
        if (mConn == null) {
            listener.onFailure(mDevice, null, cmd, new IllegalStateException("not connected"));
            return;
        }
        final Pending pending = new Pending(cmd, listener);
        pending.timeout = new Runnable() {
            @Override
            public void run() {
                // remove returns false once a response or a disconnect has taken this request, so
                // the listener is told only once.
                if (mPending.remove(pending)) {
                    listener.onFailure(mDevice, mConn, cmd, new TimeoutException());
                }
            }
        };
        // The request is queued and its timeout armed before the write, so a reply that arrives
        // quickly still finds it.
        mPending.add(pending);
        mHandler.postDelayed(pending.timeout, Cmd.TIMEOUT);
        mConn.write(cmd.getRequest().toBytes(), false);
    }

    public interface WatchFaceCompatInfoCallback {
        void onCompatInfo(WatchFaceCompatInfo info);
    }

    /**
     * Asks the watch what watch faces it takes; the callback hears only when it answers.
     */
    public void watchFaceGetCompatInfo(final WatchFaceCompatInfoCallback callback) {
        FunDoPkt pkt = WatchFacePkt.newBuilder().setKey(WatchFacePkt.KEY_GET_COMPAT_INFO).setRandomId(null)
                .setNeedResponse(true).setRsp(false).build();
        send(new Cmd(pkt), new Cmd.Listener() {
            @Override
            public void onResponse(BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> responsePkts) {
                // Bytes 0-1 hold the width and 2-3 the height, low byte first. Byte 4 holds flags:
                // bit 0 round screen, bit 1 custom faces. Byte 5 is the background limit and the
                // rest are feature bytes. For example, F0 00 18 01 gives 240 by 280.
                byte[] v = ((FunDoPkt) responsePkts.get(0)).getValue();
                WatchFaceCompatInfo info = new WatchFaceCompatInfo();
                info.screenW = (v[0] & 0xFF) | (v[1] & 0xFF) << 8;
                info.screenH = (v[2] & 0xFF) | (v[3] & 0xFF) << 8;
                info.isCircleScreen = (v[4] & 0x01) != 0;
                info.supportCustomFace = (v[4] & 0x02) != 0;
                info.maxBackgroundNumber = v[5] & 0xFF;
                info.features = Arrays.copyOfRange(v, 6, v.length);
                callback.onCompatInfo(info);
            }

            @Override
            public void onFailure(BluetoothLeDevice device, Conn conn, Cmd cmd, Throwable t) {
            }
        });
    }

    /**
     * How many background pictures the watch takes with the dial: none when it takes no custom
     * faces, the dial takes no background or does not fit the screen.
     */
    public int watchFaceMaxBackgroundNumber(WatchFaceCompatInfo info, WatchFaceItem item) {
        // For example, a 240 by 280 screen and a 240 by 240 dial give 0 even when custom faces are
        // on.
        if (!info.supportCustomFace || !item.supportSwitchBg || item.width != info.screenW || item.height != info.screenH) {
            return 0;
        }
        return info.maxBackgroundNumber;
    }

    private void setConnectState(int state) {
        mConnectState = state;
        if (state == STATE_DISCONNECTED) {
            // Copied and cleared before the callbacks run, so a listener that sends a new request
            // from onFailure adds to a fresh list, not the one being walked.
            List<Pending> failed = new ArrayList<>(mPending);
            mPending.clear();
            for (Pending p : failed) {
                mHandler.removeCallbacks(p.timeout);
                p.listener.onFailure(mDevice, null, p.cmd, new IllegalStateException("disconnected"));
            }
        }
        // The listener hears the new state only after every pending request has failed.
        if (mListener != null) {
            mListener.onConnectState(mDevice, state);
        }
    }

    private final Conn.Listener mConnListener = new Conn.Listener() {
        @Override
        public void onReceive(Conn conn, byte[] data) {
            // Only frames starting with the FunDo magic byte are parsed and offered. A frame taken
            // by a request is not passed on, while every other frame goes to the listener.
            if (data.length > 0 && (data[0] & 0xFF) == FunDoPkt.MAGIC) {
                FunDoPkt pkt = FunDoPkt.parse(data);
                for (Pending p : mPending) {
                    if (p.cmd.offer(pkt)) {
                        // Removing inside the for-each is followed at once by return, so the loop
                        // never continues over the changed list.
                        mPending.remove(p);
                        mHandler.removeCallbacks(p.timeout);
                        p.listener.onResponse(mDevice, conn, p.cmd, p.cmd.getResponses());
                        return;
                    }
                }
            }
            if (mListener != null) {
                mListener.onReceive(mDevice, data);
            }
        }

        @Override
        public void onClosed(Conn conn) {
            // A close from a link that connect has already replaced is ignored, so it cannot mark
            // the new link disconnected.
            if (conn == mConn) {
                mConn = null;
                setConnectState(STATE_DISCONNECTED);
            }
        }
    };

    private static class Pending {
        final Cmd cmd;
        final Cmd.Listener listener;
        Runnable timeout;

        Pending(Cmd cmd, Cmd.Listener listener) {
            this.cmd = cmd;
            this.listener = listener;
        }
    }
}
