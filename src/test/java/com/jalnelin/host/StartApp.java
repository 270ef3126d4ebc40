package com.jalnelin.host;

import com.jalnelin.stubs.DlnaRenderers;
import com.jalnelin.stubs.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): the replacement servers on loopback, then the app as the TV launcher starts
 * it. Options: -Dkeys=K1,K2,... (KeyEvent names without KEYCODE_, TEXT:words to type into the
 * focused field, WAIT:seconds), -Dsettle=seconds to run before the first key and after each
 * (default 6 and 3), -Dserver.delay=seconds to bring the server up late, -Drenderers=N to start N
 * DLNA renderer stand-ins (key RENDERER_STOP:n takes renderer n off the network). Screens go to
 * target/start/step-N.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        final ReplacementServer server = new ReplacementServer(ReplacementServer.defaultPort());
        // Seconds to milliseconds; 0 starts the server before the app launches.
        long delay = Long.getLong("server.delay", 0) * 1000;
        if (delay == 0) {
            server.start();
        } else {
            AppHost.log("replacement server comes up in " + delay / 1000 + " s");
            // The server starts on its own thread so the launch goes ahead while it is still down;
            // an interrupt only brings it up early.
            new Thread(() -> {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ignored) {
                }
                server.start();
            }).start();
        }
        DlnaRenderers renderers = DlnaRenderers.fromProperty();
        File out = new File("target/start");
        AppHost host = new AppHost().launch().report(new File(out, "launch.png"));
        host.run(Long.getLong("settle", 6) * 1000).report(new File(out, "step-0.png"));
        String keys = System.getProperty("keys", "").trim();
        int step = 0;
        // An empty -Dkeys gives no steps; entries are split on commas, so TEXT: words cannot
        // contain one.
        for (String key : keys.isEmpty() ? new String[0] : keys.split(",")) {
            step++;
            if (key.startsWith("TEXT:")) {
                host.type(key.substring(5));
            } else if (key.startsWith("RENDERER_STOP:")) {
                // Renderers are numbered from 1: RENDERER_STOP:2 stops the second; 14 is the
                // prefix length.
                renderers.renderers.get(Integer.parseInt(key.substring(14)) - 1).stop();
            } else if (key.startsWith("WAIT:")) {
                host.run(Long.parseLong(key.substring(5)) * 1000);
            } else {
                host.key(key);
            }
            // The wait after each entry comes from -Dstep (default 3 s); screens are numbered from
            // step-1.
            host.run(Long.getLong("step", 3) * 1000).report(new File(out, "step-" + step + ".png"));
        }
        server.stop();
        if (renderers != null) renderers.stopAll();
    }
}
