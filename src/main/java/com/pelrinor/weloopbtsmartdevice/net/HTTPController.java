/*
 * Runs GET requests off the main thread and posts each outcome to a caller's Handler. The
 * singleton from getInstance needs open() called once before any getNetworkStringData call, since
 * the worker thread uses mClient directly and a null client is not caught there.
 */
package com.pelrinor.weloopbtsmartdevice.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GET requests whose answer comes back to a Handler: msg.obj is the body, or "-1" on failure.
 */
public class HTTPController {

    private static HTTPController sInstance;

    private OkHttpClient mClient;

    public static synchronized HTTPController getInstance() {
        if (sInstance == null) {
            sInstance = new HTTPController();
        }
        return sInstance;
    }

    public void open(Context context) {
        if (mClient == null) {
            mClient = new OkHttpClient();
        }
    }

    public void getNetworkStringData(final String url, final Handler handler, final int what) {
        new Thread(() -> {
            String result;
            // A malformed url throws IllegalArgumentException from the builder, which is reported
            // as "-1" like a network error.
            try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
                // A non-2xx status also gives "-1", so the message alone cannot tell failure apart
                // from a body that is literally "-1".
                result = response.isSuccessful() ? response.body().string() : "-1";
            } catch (IOException | IllegalArgumentException e) {
                result = "-1";
            }
            // obtainMessage puts what and the result in obj, so the reply arrives on the handler's
            // own thread.
            Message msg = handler.obtainMessage(what, result);
            handler.sendMessage(msg);
        }).start();
    }
}
