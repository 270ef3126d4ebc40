package com.jalnelin.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account part of the backend (data: stubs/data/account.json): device codes, the
 * web page where a person enters a code for a user, the code's status, profiles and plans. Users are
 * free (type 0); only a test's own call to {@link #makePremium} makes one premium. A test takes this
 * object with {@code new AccountRoutes(server)}, which routes the account paths to it.
 * Options: -Dstub.strictLogin=true turns on LOGIN_ENABLED and STRICT_LOGIN_ENABLED in the served
 * config; -Dstub.webLogin=NAME has the person at the web page enter each new code for user NAME a
 * few seconds after it is issued, as a browser posting the form; -Dstub.showsDown=true points the
 * served shows URL at a path that answers 404, so home opens the browse error screen.
 */
public class AccountRoutes {

    private final ReplacementServer server;
    private final JSONObject data;
    /** Issued codes and the user id each was entered for (0: not yet). */
    private final Map<String, Integer> codes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    /** The ids of users that a test's own makePremium call named; all others are free. */
    private final Set<Integer> premium = ConcurrentHashMap.newKeySet();

    public AccountRoutes(final ReplacementServer server) throws Exception {
        this.server = server;
        this.data = server.data("account.json");
        if (Boolean.getBoolean("stub.strictLogin")) {
            server.app.getJSONObject("advanced").getJSONObject("LOGIN_CONFIG")
                    .put("LOGIN_ENABLED", true).put("STRICT_LOGIN_ENABLED", true);
        }
        if (Boolean.getBoolean("stub.showsDown")) {
            server.app.getJSONObject("advanced").getJSONObject("CATALOG_CONFIG").put("SHOWS_URL", server.base + "/catalog/down");
        }
        server.route("/svod/connect", request -> {
            String code = String.valueOf(100000 + random.nextInt(900000));
            codes.put(code, 0);
            String webLogin = System.getProperty("stub.webLogin");
            if (webLogin != null) new Thread(() -> enterCode(code, webLogin, 4000)).start();
            return ReplacementServer.Reply.json(new JSONObject().put("response", new JSONObject()
                    .put("display_code", code)
                    .put("display_text", "Visit the link below and enter the code")
                    .put("url", server.base + "/activate")));
        });
        server.route("/svod/connect/status", request -> {
            Integer userId = codes.get(String.valueOf(request.param("display_code")));
            JSONObject status = new JSONObject().put("status", userId == null ? "invalid" : userId > 0 ? "connected" : "pending");
            return ReplacementServer.Reply.json(new JSONObject().put("response", userId != null && userId > 0 ? status.put("user_id", userId) : status));
        });
        server.route("/activate", request -> {
            String message = "Enter the code shown on your TV and your user name.";
            if ("POST".equals(request.method)) {
                String code = String.valueOf(request.param("code")).trim();
                JSONObject user = user(request.param("user"));
                if (!codes.containsKey(code)) {
                    message = "Unknown code " + code + ".";
                } else if (user == null) {
                    message = "No such user.";
                } else {
                    codes.put(code, user.getInt("id"));
                    return ReplacementServer.Reply.text(200, "text/html; charset=utf-8",
                            "<html><body><p>Your TV is now connected as " + user.getString("name") + ".</p></body></html>");
                }
            }
            return ReplacementServer.Reply.text(200, "text/html; charset=utf-8", "<html><body><p>" + message + "</p>"
                    + "<form method=\"post\" action=\"/activate\">Code: <input name=\"code\"> User: <input name=\"user\">"
                    + " <input type=\"submit\" value=\"Connect\"></form></body></html>");
        });
        server.route("/user/profile", request -> {
            JSONObject user = user(request.param("user_id"));
            JSONObject profile = user == null ? new JSONObject().put("status", 0) : new JSONObject(user.toString()).put("status", 1)
                    .put("type", premium.contains(user.getInt("id")) ? 1 : 0);
            return ReplacementServer.Reply.json(new JSONObject().put("response", profile));
        });
        server.route("/svod/plans", request -> {
            JSONArray plans = data.getJSONObject("plans").optJSONArray(String.valueOf(request.param("partner_id")));
            return ReplacementServer.Reply.json(plans == null ? new JSONArray() : plans);
        });
    }

    /** The user of the data file with this id, name or first name (any case), or null. */
    private JSONObject user(String key) throws Exception {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; key != null && !key.trim().isEmpty() && i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            String name = user.getString("name").toLowerCase();
            String k = key.trim().toLowerCase();
            if (k.equals(String.valueOf(user.getInt("id"))) || name.equals(k) || name.startsWith(k + " ")) return user;
        }
        return null;
    }

    /** The purchase made on the web: the user becomes premium (type 1). For tests only. */
    public void makePremium(int userId) {
        premium.add(userId);
    }

    /** What a person does at the web page: after the delay, posts the form with the code and user. */
    public void enterCode(String code, String user, long delayMillis) {
        try {
            Thread.sleep(delayMillis);
            HttpURLConnection connection = (HttpURLConnection) new URL(server.base + "/activate").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("code=" + URLEncoder.encode(code, "UTF-8") + "&user=" + URLEncoder.encode(user, "UTF-8"))
                        .getBytes(StandardCharsets.UTF_8));
            }
            ReplacementServer.log("web page: code " + code + " entered for " + user + " -> " + connection.getResponseCode());
        } catch (Exception e) {
            ReplacementServer.log("web page: " + e);
        }
    }
}
