/*
 * Catalog tests that drive the app through AppHost against the shared ReplacementServer and check
 * both screen text and the requests the server logged. There are three entry points. home()
 * launches the app and waits for the "Deep Blue" row. search() opens the search screen and types a
 * query. details() starts the details screen from an intent whose CatalogItem has only its video
 * key set. tearDown runs the host one more second after each test.
 */
package com.jalnelin.tv_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnelin.host.AppHost;
import com.jalnelin.stubs.AccountRoutes;
import com.jalnelin.stubs.ReplacementServer;
import com.jalnelin.tv.android.frames21.DetailsActivity;
import com.jalnelin.tv.android.frames21.HomeActivity;
import com.jalnelin.tv.android.frames21.PlaybackActivity;
import com.jalnelin.tv.android.frames21.SearchActivity;
import com.jalnelin.tv.android.frames21.ShowActivity;
import com.jalnelin.tv_v2.model.auth.user.AuthUser;
import com.jalnelin.tv_v2.model.catalog.CatalogItem;
import com.jalnelin.tv_v2.screens.DetailsBase;
import com.jalnelin.tv_v2.screens.SearchBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/** The catalog screens (home, show page, search, details) through the app on the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class CatalogTest {
    private ReplacementServer server;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.shared();
    }

    /** Image loads still on their way land before the next test sets up its main looper. */
    @After
    public void tearDown() {
        host.run(1000);
    }

    private AppHost home() {
        host.launch().await(HomeActivity.class, 20000);
        return host.awaitText("Deep Blue", 10000);
    }

    private AppHost search(String query) {
        host.start(SearchBase.createSearchIntent(RuntimeEnvironment.getApplication()), -1).await(SearchActivity.class, 5000);
        return host.type(query);
    }

    private AppHost details(String videoKey) {
        CatalogItem item = new CatalogItem();
        item.setVideoKey(videoKey);
        // Only the video key is set, so the details screen must look up the rest, which
        // detailsLeftWhileWaitingToRetryAskNoMore counts as /catalog/video requests.
        return host.start(DetailsBase.createIntent(RuntimeEnvironment.getApplication()).putExtra("Movie", item), -1);
    }

    @Test
    public void homeListsTheShowsInCategoryRowsAndALoginCard() {
        String text = home().screenText();
        // Each category name, show title and the Login card must appear somewhere in the home
        // screen text.
        for (String shown : new String[] {"Drama", "Comedy", "Documentary", "Harbour Lights", "Mountain Road", "Laugh Track", "Login"}) {
            assertTrue(shown + " in\n" + text, text.contains(shown));
        }
    }

    @Test
    public void aShowCardOpensTheShowPageWithItsVideos() {
        // The first show card, Harbour Lights, opens its page, and its videos are fetched with
        // show_id 101.
        home().key("DPAD_DOWN").key("DPAD_CENTER").await(ShowActivity.class, 5000);
        host.awaitText("Harbour Lights: Low Tide", 10000);
        assertEquals("101", server.received("/catalog/videos").get(0).param("show_id"));
    }

    @Test
    public void aVideoOpensItsDetailsWithTitleDescriptionActionAndRelatedRow() {
        home().key("DPAD_DOWN").key("DPAD_CENTER").await(ShowActivity.class, 5000);
        host.awaitText("Harbour Lights: The Storm", 10000).key("DPAD_RIGHT").key("DPAD_CENTER").await(DetailsActivity.class, 5000);
        // For this video, the details must show the description, a LOGIN action and a Related
        // Videos row that lists Arrival.
        host.awaitText("A storm keeps the boats in port", 10000).awaitText("LOGIN", 1000).awaitText("Related Videos", 1000);
        assertTrue(host.screenText().contains("Harbour Lights: Arrival"));
    }

    @Test
    public void searchListsTheMatchingVideosAndAResultOpensItsDetails() {
        // The results for "storm" must include "Mountain Road: The Pass" and must not mention
        // Arrival.
        search("storm").awaitText("Search results for 'storm'", 10000).awaitText("Mountain Road: The Pass", 1000);
        assertFalse(host.screenText().contains("Arrival"));
        host.key("DPAD_DOWN").key("DPAD_RIGHT").key("DPAD_CENTER").await(DetailsActivity.class, 5000);
        host.awaitText("Snow closes the pass", 10000);
    }

    @Test
    public void searchShowsNoResultsForAOneLetterOrAnUnmatchedQuery() {
        // A one-letter query shows no results without any request. Typing "qx" makes "sqx", which
        // is sent as the keyword and matches nothing.
        search("s").awaitText("No search results for 's'", 5000);
        assertTrue(server.received("/catalog/videos").isEmpty());
        host.type("qx").awaitText("No search results for 'sqx'", 10000);
        assertEquals("sqx", server.received("/catalog/videos").get(0).param("keyword"));
    }

    @Test
    public void searchShowsOnlyTheLatestQueryAndALateReplyAfterLeavingIsDropped() throws Exception {
        // The registered route is read from the server's private routes map, so the wrapper can
        // delegate to it and the finally block can put it back.
        Map<String, ReplacementServer.Route> routes = ReflectionHelpers.getField(server, "routes");
        ReplacementServer.Route videos = routes.get("/catalog/videos");
        // Every keyword except "storm" is answered 1.5 s late, so the reply to "st" comes after
        // the reply to "storm". The screen must still show only the "storm" results.
        server.route("/catalog/videos", r -> {
            if (!r.param("keyword").equals("storm")) Thread.sleep(1500); // older queries answer late
            return videos.handle(r);
        });
        try {
            search("st").type("orm").awaitText("Search results for 'storm'", 5000).run(2500);
            assertFalse(host.screenText().contains("'st'"));
            // Typing "s" starts a late query and BACK leaves; its reply lands during the 2.5 s run
            // and must be dropped without a crash.
            host.type("s").key("BACK").run(2500);
        } finally {
            // Restoring in finally keeps the delay out of later tests on the shared server, even
            // when an assertion fails.
            server.route("/catalog/videos", videos);
        }
    }

    @Test
    public void detailsLeftWhileWaitingToRetryAskNoMore() {
        // Leaving after 1 s and then running 30 s of timers must leave exactly one /catalog/video
        // request, so no retry fires after the screen is gone.
        details("none").run(1000).key("BACK");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        host.run(1000);
        assertEquals(1, server.received("/catalog/video").size());
    }

    @Test
    public void detailsActionsFollowTheLoginAndPremiumState() throws Exception {
        AccountRoutes account = new AccountRoutes(server);
        // db-1 plays at once. db-2 and db-3 ask for LOGIN. After a free login, db-3 asks to BUY
        // while db-2 plays. Once user 101 is premium on the server and in the saved profile, db-3
        // plays too.
        details("db-1").await(PlaybackActivity.class, 10000);
        details("db-2").awaitText("LOGIN", 10000);
        details("db-3").awaitText("LOGIN", 10000);
        new AuthUser(RuntimeEnvironment.getApplication()).saveProfile(new JSONObject("{status:1,id:101,type:0}"));
        details("db-3").awaitText("BUY", 10000);
        details("db-2").await(PlaybackActivity.class, 10000);
        account.makePremium(101);
        new AuthUser(RuntimeEnvironment.getApplication()).saveProfile(new JSONObject("{status:1,id:101,type:1}"));
        details("db-3").await(PlaybackActivity.class, 10000);
    }
}
