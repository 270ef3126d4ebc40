package com.jalnelin.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * The replacement server's catalog part, from stubs/data/catalog.json: the shows list, a show's
 * videos (by show_id and/or keyword over names and descriptions, paged by start_position and
 * no_of_videos), a video's details by video_key, and images.
 */
class CatalogRoutes {

    CatalogRoutes(final ReplacementServer server) throws Exception {
        final JSONObject catalog = server.data("catalog.json");
        final JSONArray videos = catalog.getJSONArray("videos");
        server.route("/catalog/shows", request -> ReplacementServer.Reply.json(
                new JSONObject().put("response", catalog.getJSONArray("shows"))));
        server.route("/catalog/videos", request -> {
            String showId = request.param("show_id");
            String keyword = request.param("keyword");
            int start = Integer.parseInt(value(request.param("start_position"), "0"));
            int count = Integer.parseInt(value(request.param("no_of_videos"), "10"));
            JSONArray page = new JSONArray();
            int matched = 0;
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                if (showId != null && !showId.equals(video.optString("show_id"))) continue;
                if (keyword != null && !contains(video, "video_name", keyword) && !contains(video, "video_description", keyword)) continue;
                if (matched++ >= start && page.length() < count) page.put(video);
            }
            return ReplacementServer.Reply.json(new JSONObject().put("response", page));
        });
        server.route("/catalog/video", request -> {
            for (int i = 0; i < videos.length(); i++) {
                if (videos.getJSONObject(i).optString("video_key").equals(request.param("video_key"))) {
                    return ReplacementServer.Reply.json(new JSONObject().put("response",
                            new JSONObject().put("video_details", videos.getJSONObject(i))));
                }
            }
            return null;
        });
        // Art of the shows, videos and users: a plain image of a colour of its own per path.
        server.route("/img/", request -> {
            BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor((request.path.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
            g.fillRect(0, 0, 64, 36);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new ReplacementServer.Reply(200, "image/png", png.toByteArray());
        });
    }

    private static String value(String value, String otherwise) {
        return value == null || value.isEmpty() ? otherwise : value;
    }

    private static boolean contains(JSONObject video, String field, String keyword) {
        return video.optString(field).toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }
}
