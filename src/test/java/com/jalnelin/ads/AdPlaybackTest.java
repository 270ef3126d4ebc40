/*
 * Robolectric tests that drive the app as a viewer would through AppHost, playing videos against
 * the shared ReplacementServer. They check ad behaviour mainly by counting the requests the server
 * received under the VAST and player ping paths. play opens the player from the home screen with a
 * "Movie" extra. await polls until a path is hit, and count reads how many requests arrived under
 * it. The media.seconds property is set before each test and cleared after it.
 */
package com.jalnelin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.VideoView;

import com.jalnelin.host.AppHost;
import com.jalnelin.player.R;
import com.jalnelin.stubs.AccountRoutes;
import com.jalnelin.stubs.ReplacementServer;
import com.jalnelin.tv.android.frames21.HomeActivity;
import com.jalnelin.tv_v2.model.catalog.CatalogItem;
import com.jalnelin.tv_v2.screens.AuthBase;
import com.jalnelin.tv_v2.screens.DetailsBase;
import com.jalnelin.tv_v2.screens.PlaybackBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/** Ads on the player screen, against the replacement playlist and VAST servers (vast.json's slots). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class AdPlaybackTest {
    private ReplacementServer server;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.shared();
        // System properties are JVM-wide, so tearDown clears this one to keep it from reaching
        // other test classes run in the same JVM.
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
        // The home screen is launched only when it is not already in front, waiting up to 20 s for
        // it.
        if (!(host.front() instanceof HomeActivity)) host.launch().await(HomeActivity.class, 20000);
        host.start(PlaybackBaseActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("Movie", item), -1);
    }

    /** Waits for a request under the path. */
    private void await(String path) {
        // Runs the app in steps of 100 ms until the server has a request under the path. The
        // wall-clock check fails the test with "no <path>" once 30 s have passed.
        for (long end = System.currentTimeMillis() + 30000; server.received(path).isEmpty(); host.run(100)) {
            assertTrue("no " + path, System.currentTimeMillis() < end);
        }
        // The extra half second lets the app handle what comes right after the request before the
        // caller reads any counts.
        host.run(500);
    }

    private int count(String path) {
        return server.received(path).size();
    }

    @Test
    public void prerollShowsTimeAndSkipCountdownIsSkippedByRemoteThenContentThenAWrappedPostroll() {
        play("lt-1");
        // Waits in order for the skip countdown, the ad time label, and the skip button that
        // replaces the countdown once it ends.
        host.awaitText("Skip ad in", 30000).awaitText("Ad: ", 100).awaitText("Skip Ad >>", 10000);
        assertEquals(1, count("/vast/ping/inline/impression"));
        assertEquals(1, count("/vast/ping/inline/start"));
        // This remote sequence moves up to the skip button and presses it.
        host.key("DPAD_UP").key("DPAD_CENTER");
        await("/player/ping/lt-1/start");
        assertEquals(1, count("/vast/ping/inline/skip"));
        // A skipped ad gets a skip ping but no complete ping.
        assertEquals(0, count("/vast/ping/inline/complete"));
        // After the content, the post-roll: a wrapper, whose inline ad sends both layers' pings.
        await("/player/ping/lt-1/complete");
        await("/vast/ping/wrapper/complete");
        assertEquals(1, count("/vast/ping/wrapper/impression"));
        // There are two inline impressions: one from the skipped pre-roll and one from the
        // post-roll's inline layer. The single inline complete comes only from the post-roll,
        // since the pre-roll was skipped.
        assertEquals(2, count("/vast/ping/inline/impression"));
        assertEquals(1, count("/vast/ping/inline/complete"));
    }

    @Test
    public void choosingTheClickThroughPausesTheAdAndRecordsTheClick() {
        play("lt-1");
        // From the countdown, up, then down, then centre reaches the click-through.
        host.awaitText("Skip ad in", 30000).key("DPAD_UP").key("DPAD_DOWN").key("DPAD_CENTER");
        await("/vast/ping/inline/click");
        assertEquals(1, count("/vast/ping/inline/pause"));
        // The player view has stopped playing after the click.
        assertFalse(((VideoView) host.front().findViewById(R.id.vtn_player)).isPlaying());
    }

    @Test
    public void aPremiumVideoAfterLoginPlaysPastAFailedPrerollThenItsImaPostrollThroughTheImaStandIn() throws Exception {
        AccountRoutes account = new AccountRoutes(server);
        account.makePremium(101); // bought on the web
        // Opens the activation screen and waits until it shows the activation text.
        host.start(AuthBase.createIntent(RuntimeEnvironment.getApplication()), -1).awaitText("/activate", 20000);
        // Enters the code that the auth screen displays into the account routes, as a user would
        // on the activation page.
        account.enterCode(((TextView) host.front().findViewById(R.id.code)).getText().toString(), "alice", 0);
        host.await(HomeActivity.class, 20000);
        CatalogItem item = new CatalogItem();
        item.setVideoKey("lt-3");
        // Starts the details page with only a key; the pings that follow show it starting playback
        // on its own.
        host.start(DetailsBase.createIntent(RuntimeEnvironment.getApplication()).putExtra("Movie", item), -1);
        // The order of awaits traces the flow: the pre-roll fails on unsupported media, the
        // content still plays to the end, then the post-roll tag is fetched, its media is
        // requested and its completion is pinged.
        await("/vast/ping/unsupported/error");
        await("/player/ping/lt-3/complete");
        await("/vast/ad/ima-tag");
        await("/vast/media/ad-10s.mp4");
        await("/vast/ping/ima/complete");
    }
}
