package com.jalnelin.stubs;

import org.json.JSONObject;

/**
 * The replacement server's player part, from stubs/data/playlist.json: the playlist of a video by
 * its key (POST /player/playlist/KEY; an unknown key gets the error reply), the media it names
 * (/player/media/KEY.mp4 of a known key, any bytes: the media framework is simulated; others are
 * not found) and the player's pings at /player/ping/KEY/EVENT,
 * recorded like every request. The player-SDK config is app.json's ANDROID_PLAYER_SDK_V1.
 */
class PlaylistRoutes {

    PlaylistRoutes(final ReplacementServer server) throws Exception {
        final JSONObject data = server.data("playlist.json");
        server.route("/player/playlist/", request -> {
            String key = request.path.substring("/player/playlist/".length());
            JSONObject live = LiveRoutes.playlist(server, data.getJSONObject("playlist"), key);
            if (live != null) return ReplacementServer.Reply.json(live);
            String title = data.getJSONObject("videos").optString(key, null);
            if (title == null) {
                return ReplacementServer.Reply.json(new JSONObject().put("error", new JSONObject().put("type", "NOT_FOUND")));
            }
            JSONObject playlist = new JSONObject(data.getJSONObject("playlist").toString()
                    .replace("{key}", key).replace("{title}", title));
            VastRoutes.fillSlots(server, key, playlist.getJSONObject("plugins").getJSONObject("adPlugin")
                    .getJSONArray("metadata").getJSONObject(0).getJSONObject("params").getJSONObject("ads"));
            return ReplacementServer.Reply.json(playlist);
        });
        server.route("/player/media/", request -> data.getJSONObject("videos").has(request.path.replaceFirst("^/player/media/(.*)\\.mp4$", "$1"))
                ? ReplacementServer.Reply.text(200, "video/mp4", "placeholder media") : null);
        server.route("/player/ping/", request -> ReplacementServer.Reply.text(200, "text/plain", ""));
    }
}
