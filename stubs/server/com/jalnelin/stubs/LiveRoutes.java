package com.jalnelin.stubs;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The replacement server's live part: HLS media playlists under /live/ and their segments, for the
 * streams of stubs/data/live.json (its videos and its streams; any other name is not found). A live
 * stream, /live/NAME.m3u8, grows by one 2 s segment every 2 s from the server's start and lists
 * the last 3, without #EXT-X-ENDLIST; /live/clip.m3u8 is a finished clip of two 1 s segments;
 * /live/broken.m3u8 lists a segment that is not there. The live videos of live.json get their
 * playlist from playlist(...).
 */
class LiveRoutes {

    LiveRoutes(final ReplacementServer server) throws Exception {
        final long startedAt = System.currentTimeMillis();
        final JSONObject live = server.data("live.json");
        server.route("/live/", request -> {
            String path = request.path.substring("/live/".length());
            String name = path.replaceFirst("(/.*|\\.m3u8)$", "");
            if (!live.getJSONObject("videos").has(name) && !live.getJSONObject("streams").has(name)) return null;
            if (path.endsWith(".ts")) return new ReplacementServer.Reply(200, "video/mp2t", new byte[188 * 16]);
            if (!path.endsWith(".m3u8")) return null;
            boolean clip = name.equals("clip");
            int secs = clip ? 1 : 2;
            int count = clip ? 2 : 1 + (int) ((System.currentTimeMillis() - startedAt) / (secs * 1000));
            int first = Math.max(0, count - 3);
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + secs + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
            for (int i = first; i < count; i++) {
                m3u8.append("#EXTINF:").append(secs).append(".0,\n").append(name.equals("broken") ? "missing" : name).append("/seg").append(i).append(".ts\n");
            }
            if (clip) m3u8.append("#EXT-X-ENDLIST\n");
            return ReplacementServer.Reply.text(200, "application/vnd.apple.mpegurl", m3u8.toString());
        });
    }

    /**
     * The playlist of a live video of live.json, made from the playlist template: its media marked
     * live HLS, and cue-point settings (Base64 JSON) naming the socket server; null for other keys.
     */
    static JSONObject playlist(ReplacementServer server, JSONObject template, String key) throws Exception {
        JSONObject live = server.data("live.json");
        String title = live.getJSONObject("videos").optString(key, null);
        if (title == null) return null;
        JSONObject playlist = new JSONObject(template.toString().replace("{key}", key).replace("{title}", title));
        JSONObject media = new JSONObject(live.getJSONObject("media").toString().replace("{key}", key));
        for (String field : media.keySet()) playlist.getJSONObject("media").put(field, media.get(field));
        String settings = live.getJSONObject("settings").toString().replace("{socket}", SocketServer.shared().url);
        JSONObject params = new JSONObject().put("settings", Base64.getEncoder().encodeToString(settings.getBytes(StandardCharsets.UTF_8)));
        playlist.getJSONObject("plugins").put("cuePoints", new JSONObject().put("metadata", new org.json.JSONArray().put(new JSONObject().put("params", params))));
        return playlist;
    }
}
