package com.jalnelin.stubs;

import org.json.JSONObject;

/**
 * The replacement server's app part: the app config by config_id, the advanced config, and the
 * beacon, which it records.
 */
class AppRoutes {

    AppRoutes(final ReplacementServer server) {
        server.route("/api/publisher/getAppRequest.php", request -> {
            String id = request.param("config_id");
            JSONObject config = server.app.getJSONObject("configs").optJSONObject(String.valueOf(id));
            return config == null ? null : ReplacementServer.Reply.json(new JSONObject().put(id, config));
        });
        server.route("/app/advanced", request -> ReplacementServer.Reply.json(server.app.getJSONObject("advanced")));
        server.route("/app/beacon", request -> ReplacementServer.Reply.json(new JSONObject().put("status", 1)));
    }
}
