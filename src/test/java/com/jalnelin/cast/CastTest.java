package com.jalnelin.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelin.app.cache.AppConfigCache;
import com.jalnelin.host.AppHost;
import com.jalnelin.player.R;
import com.jalnelin.player.cast.view.VtnCastActionPromptView;
import com.jalnelin.player.cast.view.VtnCastPlayerWrapperView;
import com.jalnelin.stubs.DlnaRenderers;
import com.jalnelin.stubs.ReplacementServer;
import com.jalnelin.tv.android.frames21.HomeActivity;
import com.jalnelin.tv.android.frames21.PlaybackActivity;
import com.jalnelin.tv_v2.model.catalog.CatalogItem;
import com.jalnelin.tv_v2.screens.PlaybackBaseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Casting through the player's cast button and the cast dialog, with two renderer stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class CastTest {
    private final AppHost host = new AppHost();

    private void keys(String keys) {
        // Each token is a remote key followed by 1 s of run time, except "WAIT", which waits up to
        // 10 s for the skip button. So "WAIT,DPAD_UP,DPAD_CENTER" waits, moves up and presses.
        for (String key : keys.split(",")) (key.equals("WAIT") ? host.awaitText("Skip Ad >>", 10000) : host.key(key)).run(1000);
    }

    /** Plays a video and opens the cast dialog with the player's cast button. */
    private void castButton(String key, String title) {
        CatalogItem video = new CatalogItem();
        video.setVideoKey(key);
        video.setVideoName(title);
        host.start(PlaybackBaseActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("Movie", video), -1);
        // Waits for the player activity, then runs 2 s so an ad or the content can start before
        // the screen is checked.
        host.await(PlaybackActivity.class, 1000);
        host.run(2000);
        // Only some videos start with a pre-roll, so the skip runs only when its countdown is on
        // screen.
        if (host.screenText().contains("Skip ad")) keys("WAIT,DPAD_UP,DPAD_CENTER"); // skips the local pre-roll
        keys("DPAD_DOWN,DPAD_DOWN,DPAD_UP,DPAD_CENTER"); // the controls, the seek bar, the cast button above it
    }

    /** The media the renderer was told to play, as paths. */
    private static List<String> media(DlnaRenderers.Renderer renderer) {
        List<String> media = new ArrayList<>();
        for (String action : new ArrayList<>(renderer.actions)) {
            if (action.startsWith("SetAVTransportURI ")) media.add(action.replaceFirst(".*//[^/]*", ""));
        }
        return media;
    }

    private DlnaRenderers renderers;

    @Before
    public void setUp() throws Exception {
        // System properties are JVM-wide, so tearDown clears both to keep them from reaching other
        // tests.
        System.setProperty("media.seconds", "600");
        System.setProperty("renderer.duration", "5");
        ReplacementServer.shared();
        // New renderers for each test, stopped again in tearDown.
        renderers = new DlnaRenderers(2);
        host.launch().await(HomeActivity.class, 20000);
    }

    @After
    public void tearDown() {
        renderers.stopAll();
        System.clearProperty("media.seconds");
        System.clearProperty("renderer.duration");
        ReflectionHelpers.setStaticField(AppConfigCache.class, "config", new JSONObject()); // as a new app has it
    }

    @Test
    public void theDialogListsTheRenderersFoundAndDropsADepartedOne() {
        castButton("hl-1", "Harbour Lights: Arrival");
        host.awaitText("Renderer 1", 20000).awaitText("Renderer 2", 20000);
        renderers.renderers.get(1).stop();
        // Polls every 200 ms of host time until Renderer 2 is gone, failing with the screen text
        // after 5 s.
        for (long end = System.currentTimeMillis() + 5000; host.screenText().contains("Renderer 2"); host.run(200)) {
            assertTrue(host.screenText(), System.currentTimeMillis() < end);
        }
        // Only the departed renderer is dropped from the list.
        assertTrue(host.screenText().contains("Renderer 1"));
    }

    @Test
    public void aCastVideoPlaysItsAdsAndContentOnTheRendererThenAQueuedOneRemovedAndQueuedAgain() {
        castButton("lt-1", "Laugh Track: Pilot"); // with a pre-roll and a post-roll
        host.awaitText("Renderer 1", 20000).awaitText("Renderer 2", 20000);
        keys("DPAD_DOWN,DPAD_DOWN,DPAD_CENTER,DPAD_DOWN,DPAD_LEFT,DPAD_CENTER"); // the first device, then Play
        host.awaitText("Connected to Renderer ", 5000);
        // Pulls "Renderer N" out of the status text; (?s) lets .* run across the screen text's
        // line breaks.
        String name = host.screenText().replaceFirst("(?s).*Connected to (Renderer \\d).*", "$1");
        DlnaRenderers.Renderer chosen = renderers.renderers.get(name.endsWith("1") ? 0 : 1);

        // Opens the dialog again for a second video while the first is being cast.
        castButton("hl-1", "Harbour Lights: Arrival");
        keys("DPAD_DOWN,DPAD_RIGHT,DPAD_CENTER"); // Add to queue
        host.awaitText("Harbour Lights: Arrival", 5000);
        keys("DPAD_DOWN,DPAD_CENTER"); // its remove button
        // The remove button takes the video out of the queue list on screen.
        assertFalse(host.screenText().contains("Harbour Lights: Arrival"));
        keys("BACK,DPAD_CENTER,DPAD_DOWN,DPAD_RIGHT,DPAD_CENTER"); // the dialog again, Add to queue again
        host.awaitText("Harbour Lights: Arrival", 5000);

        // Polls for up to 90 s until the queued video reaches the chosen renderer, reporting what
        // it got on timeout.
        for (long end = System.currentTimeMillis() + 90000; !media(chosen).contains("/player/media/hl-1.mp4"); host.run(200)) {
            assertTrue("renderer got " + media(chosen), System.currentTimeMillis() < end);
        }
        // lt-1's pre-roll, lt-1, its post-roll, then the queued hl-1 with no ad before it.
        // ad-15s.mp4 appears twice, once for each of lt-1's ads.
        assertEquals(Arrays.asList("/vast/media/ad-15s.mp4", "/player/media/lt-1.mp4", "/vast/media/ad-15s.mp4",
                "/player/media/hl-1.mp4"), media(chosen));
    }

    @Test
    public void aDestroyedCastServiceClosesItsSsdpSocket() throws Exception {
        String renderersPort = System.getProperty("jalnelin.ssdp.port");
        // Port 0 binds a free loopback port, which stands in as the SSDP address the service
        // searches.
        try (DatagramSocket ssdp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty("jalnelin.ssdp.port", String.valueOf(ssdp.getLocalPort())); // its searches come here
            ServiceController<CastService> service = Robolectric.buildService(CastService.class).create();
            host.run(500);
            DatagramPacket search = new DatagramPacket(new byte[2048], 2048);
            ssdp.setSoTimeout(5000);
            // Waits up to 5 s for the service's first search. The packet's source port is the port
            // of the service's own socket.
            ssdp.receive(search);
            service.destroy();
            // the service's port is free again, once its receive thread has left the closed socket
            for (long end = System.currentTimeMillis() + 2000; ; Thread.sleep(50)) {
                // Binding that port succeeds only once the service has closed its socket.
                // BindException is retried every 50 ms, for about 2 s at most.
                try (DatagramSocket again = new DatagramSocket(search.getPort())) {
                    break;
                } catch (BindException e) {
                    if (System.currentTimeMillis() > end) throw e;
                }
            }
        } finally {
            System.setProperty("jalnelin.ssdp.port", renderersPort);
        }
    }

    @Test
    public void castIconViewsSizeTheirIconsOnlyWhileAttached() {
        ViewGroup content = (ViewGroup) host.front().findViewById(android.R.id.content);
        FrameLayout[] views = {new VtnCastActionPromptView(host.front()), new VtnCastPlayerWrapperView(host.front())};
        int[] icons = {R.id.vtn_cast_prompt_play_icon, R.id.vtn_btn_cast_play};
        for (int i = 0; i < views.length; i++) {
            TextView icon = (TextView) views[i].findViewById(icons[i]);
            content.addView(views[i]);
            // Adding then removing the view leaves it detached after having been attached once.
            content.removeView(views[i]);
            // A marker size that the layout listener would overwrite, so any resizing can be seen.
            icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, 7.5f);
            content.getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(7.5f, icon.getTextSize(), 0); // a removed view is left out of the window's layout passes
            content.addView(views[i]);
            content.getViewTreeObserver().dispatchOnGlobalLayout();
            // Once the view is attached again, the icon's text size becomes its smaller side, so a
            // 40 by 32 px icon gets a size of 32.
            assertEquals(Math.min(icon.getWidth(), icon.getHeight()), icon.getTextSize(), 0); // and back in once added again
        }
    }
}
