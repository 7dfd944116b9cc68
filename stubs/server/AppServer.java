/* STAND-IN for the app's server and the parts of YouTube the app reaches, which this machine cannot
   reach. One JDK HttpServer answers every address ApiUrlProvider gives (requests are told apart by
   their body's "tag", or "sessionToken" for the call token), the YouTube Data API that MyApplication
   points at it, and, as an HTTP proxy (http.proxyHost/http.proxyPort), the http:// YouTube addresses
   the adapters read. Its data starts from stubs/server-data.json and lives in memory. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {
    public static final int PORT = 8642;
    public static final Path DATA_FILE = Paths.get("stubs", "server-data.json");
    public static final Path THUMBNAIL = Paths.get("stubs", "thumbnail.png");

    /** The server's data; tests may change it while the server runs. */
    public final JsonObject data;
    public final JsonArray users = new JsonArray();
    public final JsonArray blocks = new JsonArray();
    private final HttpServer server;

    public AppServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(DATA_FILE), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public static AppServer start() throws IOException {
        AppServer appServer = new AppServer(PORT);
        appServer.server.start();
        return appServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : "";
            String path = uri.getPath();
            if (host.equals("img.youtube.com")) {
                // Every path gets the same PNG, unlike img.youtube.com, which serves each video's
                // own thumbnail images.
                send(exchange, 200, "image/png", Files.readAllBytes(THUMBNAIL));
            } else if (host.equals("gdata.youtube.com")) {
                JsonObject feed = new JsonObject();
                feed.addProperty("title", title(path.substring(path.lastIndexOf('/') + 1)));
                sendJson(exchange, 200, feed);
            } else if (path.startsWith("/youtube/v3/videos")) {
                // Ignores the API key and every parameter but id, and gives each known id only its
                // snippet title, whereas the YouTube Data API checks the key and returns further
                // fields.
                sendJson(exchange, 200, videoTitles(query(uri, "id")));
            } else {
                JsonObject body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                }
                JsonObject answer = answer(body);
                sendJson(exchange, answer == null ? 400 : 200, answer == null ? new JsonObject() : answer);
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 400, new JsonObject());
        }
    }

    /** The answer to a POST, or null for a request the server does not know. */
    public synchronized JsonObject answer(JsonObject body) {
        if (!body.has("tag")) {
            return body.has("sessionToken") ? token(body.get("peerId").getAsString()) : null;
        }
        switch (body.get("tag").getAsString()) {
            case "eng_talk_2":
                return rows(data.getAsJsonArray("app_data"));
            case "ielts_live_sp_cat":
                return rows(data.getAsJsonArray("categories"));
            case "ielts_live_sp_video":
                return rows(where(data.getAsJsonArray("videos"), "categoryID", body.get("categoryID").getAsString()));
            case "createUserCallorUpdate":
                return rows(upsertUser(body));
            case "getuserinforcall":
                return rows(where(users, "userID", body.get("userID").getAsString()));
            case "CreateBlockeduser":
                return rows(addBlock(body.get("my_id").getAsString(), body.get("blocked_id").getAsString()));
            case "getAllBlockedListByUserID":
                return rows(where(blocks, "my_id", body.get("my_id").getAsString()));
            case "getAllBlockedListByToUserID":
                return rows(where(blocks, "blocked_id", body.get("blocked_id").getAsString()));
            default:
                return null;
        }
    }

    private JsonObject token(String peerId) {
        long timestamp = System.currentTimeMillis() / 1000;
        long ttl = data.get("token_ttl").getAsLong();
        JsonObject token = new JsonObject();
        token.addProperty("timestamp", timestamp);
        token.addProperty("ttl", ttl);
        token.addProperty("authToken", authToken(data.get("token_secret").getAsString(), timestamp, ttl, peerId));
        return token;
    }

    /** HMAC-SHA256 over "timestamp:ttl:peerId" with the server's secret, in Base64. */
    public static String authToken(String secret, long timestamp, long ttl, String peerId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal((timestamp + ":" + ttl + ":" + peerId).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonArray upsertUser(JsonObject body) {
        String userId = body.get("userID").getAsString();
        JsonArray found = where(users, "userID", userId);
        JsonObject user;
        if (found.size() > 0) {
            user = found.get(0).getAsJsonObject();
        } else {
            user = new JsonObject();
            user.addProperty("id", users.size() + 1);
            user.addProperty("userID", userId);
            users.add(user);
        }
        user.addProperty("isConnected", body.get("isConnected").getAsInt());
        user.addProperty("is_loged_in", body.get("is_loged_in").getAsInt());
        return where(users, "userID", userId);
    }

    private JsonArray addBlock(String myId, String blockedId) {
        JsonObject block = new JsonObject();
        block.addProperty("id", blocks.size() + 1);
        block.addProperty("my_id", myId);
        block.addProperty("blocked_id", blockedId);
        blocks.add(block);
        JsonArray added = new JsonArray();
        added.add(block);
        return added;
    }

    private JsonObject videoTitles(String ids) {
        JsonArray items = new JsonArray();
        for (String id : ids.split(",")) {
            if (data.getAsJsonObject("titles").has(id)) {
                JsonObject snippet = new JsonObject();
                snippet.addProperty("title", title(id));
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.add("snippet", snippet);
                items.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    private String title(String videoId) {
        JsonElement title = data.getAsJsonObject("titles").get(videoId);
        return title == null ? "" : title.getAsString();
    }

    private static JsonArray where(JsonArray rows, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get(key).getAsString().equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    private static JsonObject rows(JsonArray rows) {
        JsonObject answer = new JsonObject();
        answer.add("data", rows);
        return answer;
    }

    private static String query(URI uri, String name) {
        for (String pair : uri.getRawQuery().split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
