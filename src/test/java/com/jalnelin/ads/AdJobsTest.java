package com.jalnelin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.VideoView;

import com.jalnelin.host.AppHost;
import com.jalnelin.player.PlayerResources;
import com.jalnelin.stubs.ReplacementServer;
import com.jalnelin.tv.android.frames21.HomeActivity;
import com.jalnelin.tv_v2.model.catalog.CatalogItem;
import com.jalnelin.tv_v2.screens.PlaybackBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ad jobs on the player screen, against the replacement playlist and VAST servers (vast.json's slots). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class AdJobsTest {
    private ReplacementServer server;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.shared();
        System.setProperty("media.seconds", "8");
    }

    @After
    public void tearDown() {
        System.clearProperty("media.seconds");
    }

    /** Plays the video on the player screen, as its details page starts it. */
    private void play(String key) {
        CatalogItem item = new CatalogItem();
        item.setVideoKey(key);
        item.setVideoName(key);
        if (!(host.front() instanceof HomeActivity)) host.launch().await(HomeActivity.class, 20000);
        host.start(PlaybackBaseActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("Movie", item), -1);
    }

    /** Waits for a request under the path; returns the [ERRORCODE] filled in of each. */
    private List<String> await(String path) {
        for (long end = System.currentTimeMillis() + 30000; server.received(path).isEmpty(); host.run(100)) {
            assertTrue("no " + path, System.currentTimeMillis() < end);
        }
        host.run(500);
        List<String> codes = new ArrayList<>();
        for (ReplacementServer.Request r : server.received(path)) codes.add(r.query.get("code"));
        return codes;
    }

    private int count(String path) {
        return server.received(path).size();
    }

    @Test
    public void prerollShowsTimeAndSkipCountdownIsSkippedByRemoteThenContentThenAWrappedPostroll() {
        play("lt-1");
        host.awaitText("Skip ad in", 30000).awaitText("Ad: ", 100).awaitText("Skip Ad >>", 10000);
        assertEquals(1, count("/vast/ping/inline/impression"));
        assertEquals(1, count("/vast/ping/inline/start"));
        host.key("DPAD_UP").key("DPAD_CENTER");
        await("/player/ping/lt-1/start");
        assertEquals(1, count("/vast/ping/inline/skip"));
        assertEquals(0, count("/vast/ping/inline/complete"));
        // After the content, the post-roll: a wrapper, whose inline ad sends both layers' pings.
        await("/player/ping/lt-1/complete");
        await("/vast/ping/wrapper/complete");
        assertEquals(1, count("/vast/ping/wrapper/impression"));
        assertEquals(2, count("/vast/ping/inline/impression"));
        assertEquals(1, count("/vast/ping/inline/complete"));
    }

    @Test
    public void choosingTheClickThroughPausesTheAdAndRecordsTheClick() {
        play("lt-1");
        host.awaitText("Skip ad in", 30000).key("DPAD_UP").key("DPAD_DOWN").key("DPAD_CENTER");
        await("/vast/ping/inline/click");
        assertEquals(1, count("/vast/ping/inline/pause"));
        assertFalse(((VideoView) host.front().findViewById(PlayerResources.ViewIds.vtn_player)).isPlaying());
    }

    @Test
    public void tooLongWrapperChainAndEmptyResponseSendTheirErrorCodesAndTheContentPlays() {
        play("lt-2");
        assertEquals(Arrays.asList("302", "302", "302"), await("/vast/ping/chain/error"));
        await("/player/ping/lt-2/complete");
        assertEquals(Arrays.asList("100"), await("/vast/ping/empty/error"));
    }

    @Test
    public void unsupportedMediaTypeSendsItsErrorCodeAndTheImaAdPlaysThroughTheImaStandIn() {
        play("lt-3");
        assertEquals(Arrays.asList("403"), await("/vast/ping/unsupported/error"));
        await("/player/ping/lt-3/complete");
        await("/vast/media/ad-10s.mp4");
        await("/vast/ping/ima/complete");
        assertEquals("GET", server.received("/vast/ad/ima-tag").get(0).method);
    }
}
