/*
 * Builds two Retrofit services that return RxJava Observables and share one OkHttp client: a
 * multipart log upload decoded by Gson and a weather query decoded from protobuf. Retrofit needs a
 * fixed base URL, so both are created against DEFAULT_URL and the client's interceptor swaps that
 * prefix for the stored server URL on each call. A changed setting therefore takes effect on the
 * next request without rebuilding either service.
 */
package com.pelrinor.weloopbtsmartdevice.net;

import com.obvelio.fundo.proto.weather.UniWeatherApi;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.protobuf.ProtoConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * The app's server API. Its base URL is the setting "server"/"BASE_URL", read at each request.
 */
public class RetrofitFactory {

    public static final String DEFAULT_URL = "http://127.0.0.1:8080/";

    public static String getUrl() {
        // DEFAULT_URL is also the fallback when no server is stored, in which case the interceptor
        // leaves the URL unchanged.
        return SharedPreUtil.readPre(BTNotificationApplication.getInstance(), "server", "BASE_URL", DEFAULT_URL);
    }

    /**
     * Requests are built against DEFAULT_URL and sent to the base URL of the moment.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                String url = chain.request().url().toString();
                HttpUrl target = HttpUrl.get(getUrl() + url.substring(DEFAULT_URL.length()));
                return chain.proceed(chain.request().newBuilder().url(target).build());
            })
            .build();

    public interface LogFileService {
        @Multipart
        @POST("uniapi/log")
        Observable<UniApiResponse> upload(@PartMap Map<String, RequestBody> parts);
    }

    public interface WeatherApi {
        @GET("uniapi/weather")
        Observable<UniWeatherApi.Message> weather(@QueryMap Map<String, String> params);
    }

    public static final LogFileService logFileService = new Retrofit.Builder()
            .baseUrl(DEFAULT_URL)
            .client(CLIENT)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(LogFileService.class);

    public static final WeatherApi weatherApi = new Retrofit.Builder()
            .baseUrl(DEFAULT_URL)
            .client(CLIENT)
            .addConverterFactory(ProtoConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(WeatherApi.class);
}
