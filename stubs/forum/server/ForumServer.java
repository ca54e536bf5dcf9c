/*
 * Stand-in for the forum's server, which this app only talks to: a small HTTP server on
 * 127.0.0.1 that answers the app's config, sign-in, sign-out and statistics calls (see
 * com.wellaren.manager.ForumSessionManager) from a forum data file (forum.json beside this file:
 * its settings, members with passwords, guests online, threads with posts) and its live sessions.
 */
package forum.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer implements HttpHandler {
    private final JSONObject forum;
    private final HttpServer server;
    /** session -> user name */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    /** Serves the forum on the given port (0: a free one) under /forum. */
    public ForumServer(JSONObject forum, int port) throws IOException {
        this.forum = forum;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/forum/", this);
        server.start();
    }

    public static JSONObject load(String path) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/forum";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try (Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
            JSONObject params = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
            String session = exchange.getRequestHeaders().getFirst("X-Forum-Session");
            answer = answer(exchange.getRequestURI().getPath().substring("/forum/".length()), params, session);
        } catch (JSONException ex) {
            throw new IOException(ex);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String action, JSONObject params, String session) throws JSONException {
        switch (action) {
            case "config":
                return success(forum.getJSONObject("config"));
            case "signin":
                return signIn(params.optString("userName"), params.optString("password"));
            case "signout":
                return new JSONObject().put("success", session != null && sessions.remove(session) != null);
            case "statistics":
                return success(statistics());
            default:
                return failure("Unknown call: " + action);
        }
    }

    private JSONObject signIn(String userName, String password) throws JSONException {
        JSONArray members = forum.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (member.getString("userName").equals(userName) && member.getString("password").equals(password)) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, userName);
                JSONObject account = new JSONObject().put("userId", member.getString("userId"))
                        .put("userName", userName).put("avatarUrl", member.optString("avatarUrl"));
                return success(account).put("session", session);
            }
        }
        return failure("Wrong user name or password");
    }

    private JSONObject statistics() throws JSONException {
        JSONArray threads = forum.getJSONArray("threads");
        long posts = 0;
        Set<String> authors = new HashSet<>();
        for (int i = 0; i < threads.length(); i++) {
            JSONArray threadPosts = threads.getJSONObject(i).getJSONArray("posts");
            posts += threadPosts.length();
            for (int j = 0; j < threadPosts.length(); j++) {
                authors.add(threadPosts.getJSONObject(j).getString("author"));
            }
        }
        long membersOnline = new HashSet<>(sessions.values()).size();
        JSONObject statistics = new JSONObject().put("totalThreads", threads.length()).put("totalPosts", posts)
                .put("totalMembers", forum.getJSONArray("members").length()).put("activeMembers", authors.size());
        if (forum.has("guestsOnline")) {
            long guests = forum.getLong("guestsOnline");
            statistics.put("guestOnline", guests).put("totalOnline", membersOnline + guests);
        } else {
            statistics.put("totalOnline", membersOnline);
        }
        return statistics;
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }
}
