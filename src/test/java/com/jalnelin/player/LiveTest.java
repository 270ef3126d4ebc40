/*
 * Plays the live item nl-1 from the app's details screen, using AppHost to drive the activities
 * and the shared replacement and socket servers as back ends. play() waits for PlaybackActivity
 * and for its seek bar to move off 0. One test checks that progress keeps growing, that the seek
 * bar is not visible, and that live segments were fetched. The other checks that the socket
 * commands publish and play stop and restart playback, and that leaving the player drops the
 * socket client.
 */
package com.jalnelin.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.jalnelin.host.AppHost;
import com.jalnelin.stubs.ReplacementServer;
import com.jalnelin.stubs.SocketServer;
import com.jalnelin.tv.android.frames21.PlaybackActivity;
import com.jalnelin.tv_v2.model.catalog.CatalogItem;
import com.jalnelin.tv_v2.screens.DetailsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The live video of the data files (nl-1) from its details: live HLS through ExoEngine, and its socket's commands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class LiveTest {
    private ReplacementServer server;
    private final AppHost host = new AppHost();

    /** Opens the live video's details, which play it, and returns the seek bar once the position is above 0. */
    private SeekBar play() throws Exception {
        server = ReplacementServer.shared();
        CatalogItem item = new CatalogItem();
        item.setVideoKey("nl-1");
        // requestCode -1 starts the screen without expecting a result; the Movie extra carries
        // only the video key.
        host.start(DetailsBase.createIntent(RuntimeEnvironment.getApplication()).putExtra("Movie", item), -1);
        SeekBar seekBar = host.await(PlaybackActivity.class, 20000).findViewById(R.id.vtn_seek_bar);
        // Polls up to 300 times at 200 ms, about a minute; it returns the bar even if the bar
        // never moved, and the assertions then fail.
        for (int i = 0; i < 300 && seekBar.getProgress() == 0; i++) host.run(200);
        return seekBar;
    }

    @Test
    public void liveVideoPlaysThroughExoEngineWithoutSeekBar() throws Exception {
        SeekBar seekBar = play();
        int position = seekBar.getProgress();
        // Waits up to 20 s for two more units of progress; the assertion runs after BACK, on the
        // bar the test still holds.
        for (int i = 0; i < 100 && seekBar.getProgress() < position + 2; i++) host.run(200);
        host.key("BACK");
        assertTrue(seekBar.getProgress() >= position + 2);
        assertNotEquals(View.VISIBLE, seekBar.getVisibility());
        // Shows that the media was fetched from the live segment path.
        assertFalse(server.received("/live/nl-1/seg").isEmpty());
    }

    @Test
    public void socketPublishStopsItAndAnotherCommandPlaysIt() throws Exception {
        SeekBar seekBar = play();
        SocketServer socket = SocketServer.shared();
        // Waits up to 30 s for the app's socket connection before sending any command.
        for (int i = 0; i < 150 && socket.clients() == 0; i++) host.run(200);
        socket.send("publish");
        // After publish, progress must fall back to 0 within 20 s.
        for (int i = 0; i < 100 && seekBar.getProgress() > 0; i++) host.run(200);
        assertEquals(0, seekBar.getProgress());
        socket.send("play");
        for (int i = 0; i < 150 && seekBar.getProgress() < 2; i++) host.run(200);
        assertTrue(seekBar.getProgress() >= 2);
        host.key("BACK");
        // Leaving the player must drop the socket client within 10 s.
        for (int i = 0; i < 50 && socket.clients() > 0; i++) host.run(200);
        assertEquals(0, socket.clients());
    }
}
