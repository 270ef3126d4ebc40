/*
 * Splash tests on the shared ReplacementServer. A full launch must fetch /app/advanced exactly
 * once before home opens, and home must post a beacon with a device_model form field. A splash
 * left with BACK must start no activity.
 */
package com.jalnelin.tv_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jalnelin.app.cache.AppConfigCache;
import com.jalnelin.host.AppHost;
import com.jalnelin.stubs.ReplacementServer;
import com.jalnelin.tv.android.frames21.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void splashLoadsTheConfigThenOpensHomeWhichSendsTheBeacon() throws Exception {
        ReplacementServer server = ReplacementServer.shared();
        AppHost host = new AppHost().launch();
        host.await(HomeActivity.class, 20000);
        // The extra second gives home's beacon request time to reach the server before it is
        // checked.
        host.run(1000);
        assertEquals(1, server.received("/app/advanced").size());
        assertTrue(server.received("/app/beacon").get(0).form.containsKey("device_model"));
    }

    @Test
    public void aSplashLeftBeforeItEndsOpensNothing() throws Exception {
        ReplacementServer.shared();
        new AppHost().launch().key("BACK").run(3000);
        ReflectionHelpers.setStaticField(AppConfigCache.class, "config", new JSONObject()); // as a new app has it
        // After BACK and 3 s of running, no further activity may have been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
