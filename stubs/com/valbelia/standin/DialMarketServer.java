// Stand-in for the watch-face market server (not here), hung on StandInServer under /dial/. It
// answers from a folder: catalogue.json there is the market ({"head":[topics], "content":[sections
// of dials]}; a topic may carry its own "list" of dials), "${base}" in it standing for the
// server's address. dial/market answers the catalogue; dial/detail?id=&typeOfId= the dials of
// that topic or section, or, for typeOfId 2, the dials in the same section as dial id; any other
// dial/PATH is the file PATH of the folder (a dial's files are ID/dial, ID/preview and
// ID/transPreview). A request whose "sign" does not match its parameters is refused (403).
package com.valbelia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.valbelia.fundo.util.ParameterHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class DialMarketServer implements HttpHandler {

    public static final String PATH = "/dial/";

    private final File mFolder;

    public DialMarketServer(File folder) {
        mFolder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        if (!path.equals("market") && !path.equals("detail")) {
            File file = new File(mFolder, path);
            if (path.contains("..") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            StandInServer.reply(exchange, "application/octet-stream", Files.readAllBytes(file.toPath()));
            return;
        }
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            String[] kv = param.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String sign = params.remove("sign");
        if (sign == null || !sign.equals(ParameterHelper.sign(params))) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        JsonObject catalogue = JsonParser.parseString(new String(Files.readAllBytes(new File(mFolder, "catalogue.json").toPath()),
                StandardCharsets.UTF_8).replace("${base}", base)).getAsJsonObject();
        JsonElement data = path.equals("market") ? catalogue : detail(catalogue, params.get("id"), params.get("typeOfId"));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        StandInServer.reply(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray detail(JsonObject catalogue, String id, String typeOfId) {
        JsonArray found = new JsonArray();
        for (String part : new String[]{"head", "content"}) {
            for (JsonElement e : catalogue.getAsJsonArray(part)) {
                JsonObject entry = e.getAsJsonObject();
                JsonArray list = entry.has("list") ? entry.getAsJsonArray("list") : new JsonArray();
                if (!"2".equals(typeOfId)) {
                    if (entry.get("id").getAsString().equals(id) && entry.get("typeOfId").getAsString().equals(typeOfId)) {
                        found.addAll(list);
                    }
                    continue;
                }
                JsonArray others = new JsonArray();
                for (JsonElement dial : list) {
                    if (!dial.getAsJsonObject().get("dialPanelId").getAsString().equals(id)) {
                        others.add(dial);
                    }
                }
                if (part.equals("content") && others.size() < list.size()) {
                    found.addAll(others);
                }
            }
        }
        return found;
    }
}
