/*
 * Runs one HTTP GET per call on a new thread and reports the outcome on the main thread. doHttp
 * builds the URL from the base URL, the request's path and its parameters. It reads the body as
 * JSON into the type named by the listener's class, then calls the listener's callbacks in a fixed
 * order. One shared client and one main-thread handler serve every call.
 */
package com.valbelia.fundo.netmanager;

import android.os.Handler;
import android.os.Looper;

import com.pelrinor.weloopbtsmartdevice.net.RetrofitFactory;
import com.valbelia.fundo.netmanager.interfaces.NetWorkInterface;
import com.valbelia.utils.GsonUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Sends a request to the app's server (base URL from RetrofitFactory) and hands the answer, read
 * as the type the listener names, back on the main thread.
 */
public class NetManager {
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * A GET to a path under the base URL, with its parameters.
     */
    public static abstract class Request {
        private final String mPath;
        private Map<String, String> mParamsMap;

        protected Request(String path) {
            mPath = path;
        }

        public void setParamsMap(Map<String, String> paramsMap) {
            mParamsMap = paramsMap;
        }
    }

    /**
     * onPrepare runs at once on the calling thread. Later, on the main thread, come onSuccess then
     * onComplete, or onError, and onFinally in both cases.
     */
    public static <T> void doHttp(Request request, NetWorkInterface<T> listener) {
        listener.onPrepare();
        HttpUrl.Builder url = HttpUrl.get(RetrofitFactory.getUrl() + request.mPath).newBuilder();
        if (request.mParamsMap != null) {
            for (Map.Entry<String, String> e : request.mParamsMap.entrySet()) {
                // OkHttp encodes each value; e.g. path "dial/detail" with typeOfId "2" gives the
                // base URL + "dial/detail?typeOfId=2".
                url.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        // The result type comes from the first interface the listener's class declares. The
        // listener must be a class such as new NetWorkInterface<Foo>() {} that gives a concrete
        // type argument; a lambda or a raw type does not carry one, and this cast then fails.
        Type type = ((ParameterizedType) listener.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        new Thread(() -> {
            T result = null;
            Throwable error = null;
            try (Response response = sClient.newCall(new okhttp3.Request.Builder().url(url.build()).build()).execute()) {
                if (!response.isSuccessful()) {
                    // A non-2xx status becomes an error such as "HTTP 404", which goes to onError.
                    throw new IOException("HTTP " + response.code());
                }
                result = GsonUtils.gson().fromJson(response.body().string(), type);
            } catch (Exception e) {
                error = e;
            }
            // Copied into final locals because the lambda below can only capture effectively final
            // variables.
            T data = result;
            Throwable e = error;
            sHandler.post(() -> {
                if (e == null) {
                    listener.onSuccess(data);
                    listener.onComplete();
                } else {
                    listener.onError(e);
                }
                listener.onFinally();
            });
        }).start();
    }
}
