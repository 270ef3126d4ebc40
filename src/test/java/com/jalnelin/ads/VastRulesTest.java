/*
 * Checks the VAST rules through AdRequester against named ad tags on the shared ReplacementServer.
 * request issues one ad request and pumps the main looper until the listener hands back a VastAd
 * or a VastError. received waits for pings under a path. The asserts cover wrapper merging, the
 * wrapper depth limit, error codes with their macros filled, filled tag macros, and skip offsets.
 */
package com.jalnelin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.jalnelin.ads.request.AdRequestListener;
import com.jalnelin.ads.request.AdRequester;
import com.jalnelin.ads.request.VastAd;
import com.jalnelin.ads.vast.VastError;
import com.jalnelin.stubs.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

/** The VAST rules that ad playback rests on, against the replacement VAST server. */
@RunWith(RobolectricTestRunner.class)
public class VastRulesTest {
    private ReplacementServer server;
    /**
     * Written by the listener callbacks, which run on the main looper during pump, and read by
     * request.
     */
    private Object result;

    @Before
    public void server() throws Exception {
        server = ReplacementServer.shared();
    }

    private Object request(String name) throws Exception {
        // Reset so that an earlier request's result is never returned for this one.
        result = null;
        new AdRequester(RuntimeEnvironment.getApplication(), new AdRequestListener() {
            public void onError(VastError error) { result = error; }
            public void onAdReady(VastAd ad) { result = ad; }
        }).requestAds(server.base + "/vast/ad/" + name + "?ts=[TIMESTAMP]&cb=%5BCACHEBUSTER%5D", null, null);
        // Up to 500 pumps of at least 20 ms each, about 10 s. If no callback comes, null reaches
        // the caller.
        for (int i = 0; result == null && i < 500; i++) pump();
        return result;
    }

    /** Waits for n requests under the path, and returns them. */
    private List<ReplacementServer.Request> received(String path, int n) throws Exception {
        // After n requests arrive, the 200 ms sleep and one more pump let any extra pings land, so
        // callers asserting an exact size also catch duplicates.
        for (int i = 0; server.received(path).size() < n && i < 500; i++) pump();
        Thread.sleep(200);
        pump();
        return server.received(path);
    }

    private static void pump() throws InterruptedException {
        // idle runs the tasks due on the main looper, and the sleep gives the requester's network
        // work real time to progress.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private String ping(String name, String event) {
        return server.base + "/vast/ping/" + name + "/" + event;
    }

    @Test
    public void wrapperLeadsToItsInlineAdWithBothLayersUrlsAndTheFirstSupportedMediaFile() throws Exception {
        VastAd ad = (VastAd) request("wrapper");
        // Each list holds the inline layer's URL first, then the wrapper's.
        assertEquals(Arrays.asList(ping("inline", "impression"), ping("wrapper", "impression")), ad.getImpressionUrls());
        assertEquals(Arrays.asList(ping("inline", "start"), ping("wrapper", "start")), ad.getTrackingEvents().getStartUrls());
        assertEquals(Arrays.asList(ping("inline", "click"), ping("wrapper", "click")), ad.getClickTrackingUrls());
        // The error URLs keep their [ERRORCODE] and [ERRORINFO] macros unfilled here; they are
        // filled only when an error ping is sent, as the next tests check.
        assertEquals(Arrays.asList(ping("inline", "error?code=[ERRORCODE]&info=[ERRORINFO]"),
                ping("wrapper", "error?code=[ERRORCODE]&info=[ERRORINFO]")), ad.getErrorUrls());
        assertEquals(server.base + "/vast/media/ad-15s.mp4", ad.getMediaUrl());
        assertEquals(server.base + "/vast/landing/inline", ad.getClickThroughUrl());
        // The wrapper's process ping is sent exactly once.
        assertEquals(1, received("/vast/ping/wrapper/process", 1).size());
    }

    @Test
    public void wrapperChainPastTheLimitEndsInErrorCode302AtEveryLayer() throws Exception {
        assertEquals(302, ((VastError) request("chain")).getCode());
        // The tag is fetched three times before the request gives up with 302.
        assertEquals(3, server.received("/vast/ad/chain").size());
        List<ReplacementServer.Request> errors = received("/vast/ping/chain/error", 3);
        assertEquals(3, errors.size());
        // Each of the three fetched layers is pinged, and each ping carries code 302.
        for (ReplacementServer.Request r : errors) assertEquals("302", r.query.get("code"));
    }

    @Test
    public void unsupportedMediaAndEmptyResponsePingTheirErrorCodesWithMacrosFilled() throws Exception {
        // Unsupported media yields code 403, and the error ping carries the same code.
        assertEquals(403, ((VastError) request("unsupported")).getCode());
        assertEquals("403", received("/vast/ping/unsupported/error", 1).get(0).query.get("code"));
        assertEquals(100, ((VastError) request("empty")).getCode());
        ReplacementServer.Request error = received("/vast/ping/empty/error", 1).get(0);
        assertEquals("100", error.query.get("code"));
        // The info macro is filled with the error message text.
        assertEquals("errorMessage=No Ads found", error.query.get("info"));
        ReplacementServer.Request tag = server.received("/vast/ad/empty").get(0);
        // The timestamp macro is filled in epoch seconds, not milliseconds, within a minute of
        // now.
        assertTrue(Math.abs(Long.parseLong(tag.query.get("ts")) - System.currentTimeMillis() / 1000) < 60);
        assertTrue(tag.query.get("cb").matches("\\d+"));
    }

    @Test
    public void skipOffsetInTimeAndInPercent() throws Exception {
        VastAd timed = (VastAd) request("inline");
        // "inline" gives a time offset of 5; "percent" gives 25, flagged as a percentage.
        assertEquals(5, timed.getSkipOffset());
        assertEquals(false, timed.isPercentSkipOffset());
        VastAd percent = (VastAd) request("percent");
        assertEquals(25, percent.getSkipOffset());
        assertEquals(true, percent.isPercentSkipOffset());
    }
}
