package com.jalnelin.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import com.jalnelin.host.AppHost;
import com.jalnelin.stubs.ReplacementServer;
import com.jalnelin.stubs.SocketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The live video of the data files (nl-1) in the player view, as the player screen sets it up: live
 * HLS through ExoEngine, and its socket's commands.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    private final AppHost host = new AppHost();
    private ReplacementServer server;
    private VtnVideoPlayer view;

    /** Plays the live video and returns the seek bar once the position is above 0. */
    private SeekBar play() throws Exception {
        server = ReplacementServer.shared();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new VtnVideoPlayer(activity);
        activity.setContentView(view);
        VtnVideoUiView ui = new VtnVideoUiView(activity);
        view.play(activity.getString(PlayerResources.string.jalnelin_app_key), ui, new VtnVideoInfoView(activity), null);
        view.loadUrl("nl-1");
        view.enterFullscreen();
        SeekBar seekBar = ui.findViewById(PlayerResources.ViewIds.vtn_seek_bar);
        for (int i = 0; i < 300 && seekBar.getProgress() == 0; i++) host.run(200);
        return seekBar;
    }

    @Test
    public void liveVideoPlaysThroughExoEngineWithoutSeekBar() throws Exception {
        SeekBar seekBar = play();
        int position = seekBar.getProgress();
        for (int i = 0; i < 100 && seekBar.getProgress() < position + 2; i++) host.run(200);
        view.releasePlayer();
        assertTrue(seekBar.getProgress() >= position + 2);
        assertNotEquals(View.VISIBLE, seekBar.getVisibility());
        assertFalse(server.received("/live/nl-1/seg").isEmpty());
    }

    @Test
    public void socketPublishStopsItAndAnotherCommandPlaysIt() throws Exception {
        SeekBar seekBar = play();
        SocketServer socket = SocketServer.shared();
        for (int i = 0; i < 150 && socket.clients() == 0; i++) host.run(200);
        socket.send("publish");
        for (int i = 0; i < 100 && seekBar.getProgress() > 0; i++) host.run(200);
        assertEquals(0, seekBar.getProgress());
        socket.send("play");
        for (int i = 0; i < 150 && seekBar.getProgress() < 2; i++) host.run(200);
        assertTrue(seekBar.getProgress() >= 2);
        view.releasePlayer();
        for (int i = 0; i < 50 && socket.clients() > 0; i++) host.run(200);
        assertEquals(0, socket.clients());
    }
}
