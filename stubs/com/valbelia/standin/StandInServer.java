// Stand-in for the app's web servers (not here): one small HTTP server on 127.0.0.1, at a free
// port, that the stand-in servers (guide, WeChat QR, ...) hang their pages on. Pointing the app's
// base URL setting ("server"/"BASE_URL", read by RetrofitFactory.getUrl()) at it makes the app
// talk to it instead of the real hosts.
package com.valbelia.standin;

import android.content.Context;

import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StandInServer {

    private final HttpServer mServer;

    public StandInServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.start();
    }

    /**
     * Answers the requests under path with the handler.
     */
    public StandInServer handle(String path, HttpHandler handler) {
        mServer.createContext(path, handler);
        return this;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /**
     * Points the app's base URL setting at this server.
     */
    public void useAsBaseUrl(Context context) {
        SharedPreUtil.savePre(context, "server", "BASE_URL", getBaseUrl());
    }

    public void stop() {
        mServer.stop(0);
    }

    static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
