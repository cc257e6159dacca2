// Stand-in for the weather server (not reachable here): a small HTTP server on 127.0.0.1 that
// answers GET uniapi/weather with the protobuf UniWeatherApi.Message built from the row of its
// table nearest to the request's latitude/longitude (within one degree), else an error message.
// A table row: "lat,lon,city,temp,type,low/high/type,low/high/type,..." (one low/high/type per
// day from today); rows are separated by ';'.
package com.pelrinor.weloopbtsmartdevice.net;

import com.obvelio.fundo.proto.weather.UniWeatherApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInWeatherServer implements HttpHandler {
    public static final String PATH = "/uniapi/weather";

    private final List<String[]> table = new ArrayList<>();
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public StandInWeatherServer(String table) {
        for (String row : table.split(";")) {
            if (!row.trim().isEmpty()) {
                this.table.add(row.trim().split(","));
            }
        }
    }

    /**
     * Starts a server of its own on the port (0 for any free one) and returns the base URL to set
     * as the app's server; in a walk it hangs on the shared StandInServer instead.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }


    public void stop() {
        server.stop(0);
    }

    public List<Map<String, String>> getRequests() {
        return requests;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            String[] p = kv.split("=", 2);
            query.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        requests.add(query);
        UniWeatherApi.Message message;
        try {
            message = answer(Double.parseDouble(query.get("latitude")), Double.parseDouble(query.get("longitude")));
        } catch (RuntimeException e) {
            message = UniWeatherApi.Message.newBuilder().setErrCode(400).setErrMessage("bad position").build();
        }
        byte[] body = message.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/x-protobuf");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private UniWeatherApi.Message answer(double latitude, double longitude) {
        String[] best = null;
        double bestDistance = 1;
        for (String[] row : table) {
            double d = Math.hypot(Double.parseDouble(row[0]) - latitude, Double.parseDouble(row[1]) - longitude);
            if (d <= bestDistance) {
                best = row;
                bestDistance = d;
            }
        }
        if (best == null) {
            return UniWeatherApi.Message.newBuilder().setErrCode(404).setErrMessage("no weather for this position").build();
        }
        Calendar day = Calendar.getInstance();
        UniWeatherApi.UniWeather.Builder weather = UniWeatherApi.UniWeather.newBuilder()
                .setLocation(best[2])
                .setCurrent(UniWeatherApi.Current.newBuilder()
                        .setDatetime(day.getTimeInMillis() / 1000)
                        .setTemperature(Float.parseFloat(best[3]))
                        .addWeather(weather(Integer.parseInt(best[4]))));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        for (int i = 5; i < best.length; i++) {
            String[] d = best[i].split("/");
            weather.addDaily(UniWeatherApi.Daily.newBuilder()
                    .setDatetime(day.getTimeInMillis() / 1000)
                    .setTemperature(UniWeatherApi.Temperature.newBuilder()
                            .setMin(Float.parseFloat(d[0])).setMax(Float.parseFloat(d[1])))
                    .addWeather(weather(Integer.parseInt(d[2]))));
            day.add(Calendar.DATE, 1);
        }
        return UniWeatherApi.Message.newBuilder().setUniWeather(weather).build();
    }

    private static UniWeatherApi.Weather weather(int type) {
        return UniWeatherApi.Weather.newBuilder().setType(type).setOriginType(type).build();
    }
}
