package com.jalnelin.tv_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnelin.host.AppHost;
import com.jalnelin.stubs.ReplacementServer;
import com.jalnelin.tv.android.frames21.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void splashLoadsTheConfigThenOpensHomeWhichSendsTheBeacon() throws Exception {
        ReplacementServer server = ReplacementServer.shared();
        AppHost host = new AppHost().launch();
        host.await(HomeActivity.class, 20000);
        host.run(1000);
        assertEquals(1, server.received("/app/advanced").size());
        assertTrue(server.received("/app/beacon").get(0).form.containsKey("device_model"));
    }
}
