package com.valbelia.bluetooth.conn;

import android.os.Handler;
import android.os.Looper;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One link to a watch. Frames go out one at a time, in order (a frame sent "first" jumps the
 * queue); frames from the watch come in on the main thread.
 * <p>
 * A watch within reach is a {@link Peer} put under its address: the radio's part. A watch that
 * leaves reach closes its link.
 */
public class Conn {

    /**
     * The watch's end of the link. It makes itself known by its name, address and watch type
     * (1 FunDo, 2 L2, 3 MediaTek).
     */
    public interface Peer {
        void onWrite(Conn conn, byte[] data);

        String getName();

        String getAddress();

        int getWatchType();
    }

    public interface Listener {
        void onReceive(Conn conn, byte[] data);

        void onClosed(Conn conn);
    }

    private static final Map<String, Peer> sReachable = new LinkedHashMap<>();
    private static final Map<String, Conn> sOpen = new HashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<byte[]> mQueue = new ArrayDeque<>();
    private final BluetoothLeDevice mDevice;
    private final Peer mPeer;
    private final Listener mListener;
    private boolean mWriting;
    private boolean mClosed;

    private Conn(BluetoothLeDevice device, Peer peer, Listener listener) {
        mDevice = device;
        mPeer = peer;
        mListener = listener;
    }

    /**
     * Puts a watch within reach under its address, or takes it out of reach when peer is null.
     */
    public static void setReachable(String address, Peer peer) {
        String key = address.toUpperCase(Locale.ENGLISH);
        Conn open;
        synchronized (Conn.class) {
            if (peer != null) {
                sReachable.put(key, peer);
                return;
            }
            sReachable.remove(key);
            open = sOpen.remove(key);
        }
        if (open != null && !open.mClosed) {
            open.mClosed = true;
            open.mListener.onClosed(open);
        }
    }

    /**
     * The watches within reach, in the order they came within reach.
     */
    public static synchronized List<Peer> scan() {
        return new ArrayList<>(sReachable.values());
    }

    /**
     * Opens the link to the device, or returns null when it is not within reach.
     */
    public static synchronized Conn open(BluetoothLeDevice device, Listener listener) {
        String key = device.getAddress().toUpperCase(Locale.ENGLISH);
        Peer peer = sReachable.get(key);
        if (peer == null) {
            return null;
        }
        Conn conn = new Conn(device, peer, listener);
        sOpen.put(key, conn);
        return conn;
    }

    public BluetoothLeDevice getDevice() {
        return mDevice;
    }

    public void write(byte[] data, boolean first) {
        if (mClosed) {
            return;
        }
        if (first) {
            mQueue.addFirst(data);
        } else {
            mQueue.addLast(data);
        }
        if (!mWriting) {
            mWriting = true;
            mHandler.post(mWriteNext);
        }
    }

    private final Runnable mWriteNext = new Runnable() {
        @Override
        public void run() {
            byte[] data = mQueue.pollFirst();
            if (data == null || mClosed) {
                mWriting = false;
                return;
            }
            mPeer.onWrite(Conn.this, data);
            mHandler.post(this);
        }
    };

    /**
     * A frame from the watch.
     */
    public void receive(final byte[] data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mClosed) {
                    mListener.onReceive(Conn.this, data);
                }
            }
        });
    }

    public void close() {
        mClosed = true;
        mQueue.clear();
        synchronized (Conn.class) {
            String key = mDevice.getAddress().toUpperCase(Locale.ENGLISH);
            if (sOpen.get(key) == this) {
                sOpen.remove(key);
            }
        }
    }
}
