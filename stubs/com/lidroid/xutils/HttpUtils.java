// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils, not served here): sends the request with
// OkHttp on a background thread and answers the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, unlike xUtils 2, whose send returns an HttpHandler that can cancel the
     * request; here each call runs on its own new thread and cannot be stopped.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     RequestCallBack<String> callBack) {
        new Thread(() -> {
            Request request = new Request.Builder().url(url)
                    .method(method.name(), method == HttpRequest.HttpMethod.GET || params == null ? null : params.toBody()).build();
            try (Response response = mClient.newCall(request).execute()) {
                String body = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    mHandler.post(() -> callBack.onSuccess(new ResponseInfo<>(body)));
                } else {
                    HttpException e = new HttpException(response.code(), response.message());
                    mHandler.post(() -> callBack.onFailure(e, body));
                }
            } catch (Exception e) {
                mHandler.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
            }
        }).start();
    }
}
