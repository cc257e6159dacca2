// Stand-in for the app-log upload server (not reachable here): a small HTTP server on 127.0.0.1
// that takes POST uniapi/log as multipart, checks its "sign" the way ParameterHelper makes it
// (the parameters plus the app secret), keeps every upload and answers {"success":...}.
package com.pelrinor.weloopbtsmartdevice.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valbelia.fundo.util.ParameterHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInLogServer implements HttpHandler {
    public static final String PATH = "/uniapi/log";

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final String secret;
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public static class Upload {
        public final Map<String, String> params = new LinkedHashMap<>();
        public String fileName;
        public byte[] file;
        public boolean signValid;
    }

    public StandInLogServer(String secret) {
        this.secret = secret;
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

    public List<Upload> getUploads() {
        return uploads;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Upload upload = new Upload();
        String sign = null;
        if (type != null && type.contains("boundary=")) {
            // ISO-8859-1 maps each byte to one char, so the file bytes survive the split
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : body.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                Matcher name = NAME.matcher(headers);
                if (!name.find()) {
                    continue;
                }
                Matcher fileName = FILENAME.matcher(headers);
                if (fileName.find()) {
                    upload.fileName = fileName.group(1);
                    upload.file = content.getBytes(StandardCharsets.ISO_8859_1);
                } else if (name.group(1).equals("sign")) {
                    sign = content;
                } else {
                    upload.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        Map<String, String> signed = new LinkedHashMap<>(upload.params);
        signed.put(ParameterHelper.SECRET_KEY, secret);
        upload.signValid = sign != null && sign.equals(ParameterHelper.sign(signed));
        boolean ok = upload.signValid && upload.file != null;
        if (ok) {
            uploads.add(upload);
        }
        byte[] answer = ("{\"success\":" + ok + ",\"message\":\""
                + (ok ? "ok" : upload.signValid ? "no file" : "bad sign") + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
