// Stand-in for the "join us" guide server (not here). guideType.do answers
// {"data":{"guideUrl":"<the guide URL it was given>"}}, or "-1" (the server's failure answer) when
// it was given none; any other page under /fundogroup/ is the guide page itself.
package com.valbelia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class GuideServer implements HttpHandler {

    public static final String PATH = "/fundogroup/";

    private final String mGuideUrl;

    public GuideServer(String guideUrl) {
        mGuideUrl = guideUrl;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body;
        String type = "application/json; charset=utf-8";
        if (!exchange.getRequestURI().getPath().endsWith("/guideType.do")) {
            body = "<html><body><h1>Join us</h1></body></html>";
            type = "text/html; charset=utf-8";
        } else if (mGuideUrl == null) {
            body = "-1";
        } else {
            try {
                body = new JSONObject().put("data", new JSONObject().put("guideUrl", mGuideUrl)).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        StandInServer.reply(exchange, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
