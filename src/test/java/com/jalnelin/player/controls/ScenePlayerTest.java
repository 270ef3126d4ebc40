/*
 * Unit tests for ScenePlayer built by hand around a plain Activity, using ReplacementServer's
 * playlist.json filled in for video hl-1. player() wires together the parsed playlist, a
 * JalnelinPlayer engine on VtnVideoPlayer's views and a controls overlay. It also adds an
 * EventTracker that appends each video event label, and "flush" on completion, to events. The
 * tests call the scene's tracker, onCompletion and releaseEngine directly, then check scene state,
 * the events list, the server's ping log and the audio-focus shadow.
 */
package com.jalnelin.player.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.widget.VideoView;

import com.jalnelin.player.EventTracker;
import com.jalnelin.player.PlayerInfo;
import com.jalnelin.player.R;
import com.jalnelin.player.VtnVideoInfoView;
import com.jalnelin.player.VtnVideoPlayer;
import com.jalnelin.player.VtnVideoUiView;
import com.jalnelin.player.core.JalnelinPlayer;
import com.jalnelin.player.playlist.MediaJsonParser;
import com.jalnelin.stubs.ReplacementServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The scene player's storyboard and the content tracker, on the replacement server's playlist. */
@RunWith(RobolectricTestRunner.class)
public class ScenePlayerTest {

    /**
     * JUnit builds a new instance for each test, so every test starts with this list empty.
     */
    private final List<String> events = new ArrayList<>();

    private ScenePlayer player(String preroll, String postroll) throws Exception {
        // The template is copied through toString with {key} and {title} replaced, so the puts
        // below leave the shared server's data unchanged.
        JSONObject json = new JSONObject(ReplacementServer.shared().data("playlist.json").getJSONObject("playlist")
                .toString().replace("{key}", "hl-1").replace("{title}", "Arrival"));
        // The ads params of the first adPlugin metadata entry. A non-null preroll or postroll adds
        // an ad of format "url" with that source, while null keeps the template's ads.
        JSONObject ads = json.getJSONObject("plugins").getJSONObject("adPlugin").getJSONArray("metadata")
                .getJSONObject(0).getJSONObject("params").getJSONObject("ads");
        if (preroll != null) ads.put("preroll", new JSONObject().put("format", "url").put("source", preroll));
        if (postroll != null) ads.put("postroll", new JSONObject().put("format", "url").put("source", postroll));
        // setup() takes the activity through create, start and resume, so the views below get a
        // running Context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VtnVideoPlayer view = new VtnVideoPlayer(activity);
        // The engine gets the holder and VideoView for both the regular player and the live player
        // from the VtnVideoPlayer layout.
        JalnelinPlayer engine = new JalnelinPlayer(view.findViewById(R.id.vtn_player_hld), (VideoView) view.findViewById(R.id.vtn_player),
                view.findViewById(R.id.vtn_live_player_hld), (VideoView) view.findViewById(R.id.vtn_live_player));
        EventTracker tracker = new EventTracker() {
            public void onPlayerInfo(PlayerInfo info) {
            }

            public void onVideoEvent(String label) {
                events.add(label);
            }

            public void onPlaybackCompleted() {
                events.add("flush");
            }
        };
        // Fullscreen, UI visibility and ad tracking are no-op objects, so only the content tracker
        // writes to events.
        return new ScenePlayer(activity, new MediaJsonParser(json).parse(), engine,
                new PlayerControlsOverlay(new VtnVideoUiView(activity), view, false, new VtnVideoInfoView(activity)),
                tracker, new NoOpFullscreenListener(), new NoOpUiVisibility(), new NoOpAdTracker());
    }

    @Test
    public void eachQuartileIsSentOnceInOrderAndTheThirdCompletesTheScene() throws Exception {
        ReplacementServer server = ReplacementServer.shared();
        ScenePlayer player = player(null, null);
        Scene content = player.scenes.get(0);
        // At 24 nothing is recorded and the scene stays open. After 80 and 90, events must hold
        // exactly firstQuartile, midpoint and thirdQuartile, once each and in that order, and the
        // scene must be completed.
        content.tracker.onProgress(24, content, player);
        assertFalse(content.completed);
        content.tracker.onProgress(80, content, player);
        content.tracker.onProgress(90, content, player);
        assertTrue(content.completed);
        assertEquals(Arrays.asList("video_firstQuartile", "video_midpoint", "video_thirdQuartile"), events);
        List<String> pings = new ArrayList<>();
        // The pings may reach the server after the calls return, so the log is re-read every 50 ms
        // for up to 5 s until three appear. Userinfo pings under the same prefix are not counted.
        for (long end = System.currentTimeMillis() + 5000; pings.size() < 3 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            pings.clear();
            for (ReplacementServer.Request request : server.received("/player/ping/hl-1/")) {
                if (!request.path.endsWith("userinfo")) pings.add(request.path);
            }
        }
        // containsAll checks the three paths without depending on the order in which they were
        // received.
        assertEquals(3, pings.size());
        assertTrue(pings.containsAll(Arrays.asList("/player/ping/hl-1/firstquartile", "/player/ping/hl-1/midpoint", "/player/ping/hl-1/thirdquartile")));
    }

    @Test
    public void theEndOfTheQueueBuildsTheStoryboardAgainAndRequiresAReplay() throws Exception {
        ScenePlayer player = player(null, null);
        // Marking the only scene completed and then calling onCompletion(null) ends the queue. The
        // storyboard must be rebuilt with one scene, and replayRequired must be set.
        player.startPlayback(true, true);
        player.scenes.get(0).completed = true;
        player.onCompletion(null);
        assertEquals(1, player.scenes.size());
        assertTrue(player.replayRequired);
    }

    @Test
    public void releasingTheEngineGivesUpTheAudioFocus() throws Exception {
        ScenePlayer player = player(null, null);
        player.startPlayback(true, true);
        // releaseEngine must abandon audio focus with the ScenePlayer itself as the listener,
        // which Robolectric's AudioManager shadow records as the last abandoned one.
        player.releaseEngine();
        assertEquals(player, shadowOf((AudioManager) player.getContext().getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }
}
