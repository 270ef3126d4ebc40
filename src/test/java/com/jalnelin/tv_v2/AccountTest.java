/*
 * Account-flow tests that drive the app through AppHost against the shared ReplacementServer, with
 * AccountRoutes serving the login and profile endpoints. setUp saves the server's "advanced"
 * config as a string and empties AppConfigCache's static config by reflection. tearDown puts both
 * back and builds AccountRoutes again, so one test's config edits do not carry over. Logins are
 * faked by saving a profile through AuthUser. later() advances the main looper by whole seconds
 * before running the host, so the app's polling timers fire and their replies get handled.
 */
package com.jalnelin.tv_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalnelin.app.cache.AppConfigCache;
import com.jalnelin.host.AppHost;
import com.jalnelin.stubs.AccountRoutes;
import com.jalnelin.stubs.ReplacementServer;
import com.jalnelin.tv.android.frames21.AuthActivity;
import com.jalnelin.tv.android.frames21.BrowseErrorActivity;
import com.jalnelin.tv.android.frames21.PlansActivity;
import com.jalnelin.tv.android.frames21.ProfileActivity;
import com.jalnelin.tv.android.frames21.HomeActivity;
import com.jalnelin.tv_v2.model.auth.user.AuthUser;
import com.jalnelin.tv_v2.screens.AuthBase;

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
import java.util.concurrent.atomic.AtomicInteger;

/** The account screens (login, profile, plans, strict login, browse error) through the app on the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class AccountTest {
    private ReplacementServer server;
    private AccountRoutes account;
    private String advanced;
    private final AppHost host = new AppHost();
    /**
     * Used both to fake a login through saveProfile and to check isLoggedIn after the app acts.
     */
    private final AuthUser user = new AuthUser(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.shared();
        account = new AccountRoutes(server);
        // Kept as a string so tearDown can restore a separate copy after tests change the live
        // object.
        advanced = server.app.getJSONObject("advanced").toString();
        ReflectionHelpers.setStaticField(AppConfigCache.class, "config", new JSONObject());
    }

    @After
    public void tearDown() throws Exception {
        server.app.put("advanced", new JSONObject(advanced));
        // AccountRoutes is built against the server again, as in setUp, after a test may have
        // added its own routes or made a user premium.
        new AccountRoutes(server);
        ReflectionHelpers.setStaticField(AppConfigCache.class, "config", new JSONObject());
    }

    /** Lets the app's timers run ahead, then the replies come in. */
    private void later(int seconds) {
        // The looper jump runs delayed work due within the given seconds, and host.run(400) then
        // gives the resulting server replies time to be handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        host.run(400);
    }

    private String shownCode() {
        // The code screen is recognised by its "/activate" text, and the code is read from the
        // front activity's R.id.code view.
        host.awaitText("/activate", 10000);
        return ((TextView) host.front().findViewById(R.id.code)).getText().toString();
    }

    private void config(JSONObject config) {
        ReflectionHelpers.setStaticField(AppConfigCache.class, "config", config);
    }

    private void login(int type) throws Exception {
        // Status 1 and id 101 give a logged-in user. Type 0 shows as "(free)" with Buy Premium
        // offered, and type 1 gets no Buy Premium, as the tests below expect.
        user.saveProfile(new JSONObject().put("status", 1).put("id", 101).put("name", "Alice Moreau").put("email", "alice@example.test").put("type", type));
    }

    @Test
    public void strictLoginStartsAtTheLoginScreenAndGoesHomeOnceLoggedIn() throws Exception {
        // With LOGIN_ENABLED and STRICT_LOGIN_ENABLED both on in the served config, launch must
        // land on AuthActivity. After a saved login, a second launch reaches HomeActivity.
        server.app.getJSONObject("advanced").getJSONObject("LOGIN_CONFIG").put("LOGIN_ENABLED", true).put("STRICT_LOGIN_ENABLED", true);
        host.launch().await(AuthActivity.class, 20000);
        login(0);
        host.launch().await(HomeActivity.class, 20000);
    }

    @Test
    public void statusPollingLogsInOnlyWhenConnectedWithAUserId() throws Exception {
        // Served in order: unparseable text, "connected" without user_id, a user_id with
        // "pending", and finally "CONNECTED" in capitals with user_id 101. Only the fourth may log
        // in, so the status's letter case must not matter.
        String[] replies = {"not json", "{\"response\":{\"status\":\"connected\"}}",
                "{\"response\":{\"status\":\"pending\",\"user_id\":101}}", "{\"response\":{\"status\":\"CONNECTED\",\"user_id\":101}}"};
        AtomicInteger polls = new AtomicInteger();
        // Each poll takes the next reply, so a fifth poll would index past the array and throw in
        // the handler.
        server.route("/svod/connect/status", r -> ReplacementServer.Reply.text(200, "application/json", replies[polls.getAndIncrement()]));
        Activity auth = host.start(AuthBase.createIntent(RuntimeEnvironment.getApplication()), 1).await(AuthActivity.class, 5000);
        shownCode();
        // Three 10 s steps must give exactly three polls. None of the first three replies may
        // fetch the profile or finish the screen.
        for (int i = 0; i < 3; i++) later(10);
        assertEquals(3, polls.get());
        assertTrue(server.received("/user/profile").isEmpty());
        assertFalse(auth.isFinishing());
        // The fourth poll gets CONNECTED with 101. The profile must then be fetched with user_id
        // 101, the screen must return RESULT_OK, and AuthUser must report a login.
        later(10);
        assertEquals("101", server.received("/user/profile").get(0).param("user_id"));
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(user.isLoggedIn());
    }

    @Test
    public void plansShowTheCalloutAndEndOnceAWebPurchaseMakesTheUserPremium() throws Exception {
        login(0);
        config(server.app.getJSONObject("advanced"));
        // A free user under the served advanced config sees Buy Premium, which opens PlansActivity
        // listing Quarterly at $12.99 for 90 day(s).
        host.start(ProfileActivity.createIntent(RuntimeEnvironment.getApplication()), -1).awaitText("Buy Premium", 5000);
        Activity plans = host.key("DPAD_CENTER").await(PlansActivity.class, 5000);
        host.awaitText("Quarterly", 10000).awaitText("$12.99", 0).awaitText("90 day(s)", 0).run(200);
        // Choosing a plan shows the web-order callout. A second DPAD_CENTER closes it and leaves
        // the plan list, with Monthly, on screen.
        host.key("DPAD_CENTER").awaitText("Please complete your order on web", 2000);
        host.key("DPAD_CENTER").run(300);
        assertFalse(host.screenText().contains("complete your order"));
        host.awaitText("Monthly", 0);
        // While the user is still free, polling fetches the profile but the plans screen stays
        // open. Once user 101 is made premium, the next poll ends the screen with RESULT_OK and
        // the profile screen is in front again.
        later(10);
        assertFalse(server.received("/user/profile").isEmpty());
        assertFalse(plans.isFinishing());
        account.makePremium(101);
        later(10);
        assertEquals(Activity.RESULT_OK, shadowOf(plans).getResultCode());
        host.await(ProfileActivity.class, 2000);
    }

    @Test
    public void buyPremiumIsOfferedOnlyToAFreeUserWithSvodOn() throws Exception {
        // Buy Premium must be missing for a premium user (type 1), and also for a free user when
        // SVOD_ENABLED is false in the cached config.
        login(1);
        config(server.app.getJSONObject("advanced"));
        host.start(ProfileActivity.createIntent(RuntimeEnvironment.getApplication()), -1).awaitText("Logout", 5000);
        assertFalse(host.screenText().contains("Buy Premium"));
        login(0);
        config(new JSONObject().put("SVOD_CONFIG", new JSONObject().put("SVOD_ENABLED", false)));
        host.start(ProfileActivity.createIntent(RuntimeEnvironment.getApplication()), -1).awaitText("Logout", 5000);
        assertFalse(host.screenText().contains("Buy Premium"));
    }

    @Test
    public void homeOpensTheBrowseErrorScreenWhenTheShowsCannotBeLoaded() throws Exception {
        // Pointing SHOWS_URL at an unknown path makes home fail to load shows and open the browse
        // error screen. Its message stays hidden at first and appears only after 3 s of looper
        // time, together with Dismiss.
        server.app.getJSONObject("advanced").getJSONObject("CATALOG_CONFIG").put("SHOWS_URL", server.base + "/catalog/none");
        host.launch().await(BrowseErrorActivity.class, 20000);
        assertFalse(host.screenText().contains("could not be loaded"));
        later(3);
        host.awaitText("An error occurred: the shows could not be loaded.", 1000).awaitText("Dismiss", 0);
    }

    @Test
    public void theBrowseErrorScreenLeftBeforeItsDelayEndsQuietly() {
        // There is no assert: leaving with BACK before the delay ends, then running 4 s of timers,
        // passes as long as nothing throws.
        host.start(BrowseErrorActivity.createIntent(RuntimeEnvironment.getApplication()), -1).key("BACK");
        later(4);
    }

    @Test
    public void loginCompletesAfterTheUserLeavesTheCodeScreenForAWhile() throws Exception {
        Activity auth = host.start(AuthBase.createIntent(RuntimeEnvironment.getApplication()), 1).await(AuthActivity.class, 5000);
        String code = shownCode();
        // Starting and finishing a plain Activity covers the code screen and uncovers it again
        // before the code is entered.
        host.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class), -1).front().finish();
        host.run(200);
        // The code is entered through AccountRoutes after the auth screen was covered; a poll
        // within the next 10 s must still finish it with RESULT_OK.
        account.enterCode(code, "alice", 0);
        later(10);
        host.run(1000);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
    }

    private AppHost accountCard() {
        host.launch().await(HomeActivity.class, 20000);
        host.awaitText("Deep Blue", 10000);
        for (int i = 0; i < 10; i++) host.key("DPAD_DOWN"); // down to the last row, the account card's
        return host.key("DPAD_CENTER");
    }

    @Test
    public void theLoginCardLogsInWithTheCodeEnteredOnTheWebPage() throws Exception {
        accountCard().await(AuthActivity.class, 5000);
        String code = shownCode();
        // The first status poll must send the shown code as display_code, and home must afterwards
        // show the profile's name.
        account.enterCode(code, "alice", 0);
        later(5);
        host.await(HomeActivity.class, 5000);
        host.awaitText("Alice Moreau", 5000);
        assertEquals(code, server.received("/svod/connect/status").get(0).param("display_code"));
        assertTrue(user.isLoggedIn());
    }

    @Test
    public void theProfileCardShowsTheUserAndLogsOut() throws Exception {
        login(0);
        accountCard().await(ProfileActivity.class, 5000);
        host.awaitText("Alice Moreau", 5000).awaitText("alice@example.test (free)", 0).awaitText("Buy Premium", 0);
        // On the profile, DPAD_DOWN then DPAD_CENTER must log out and return home, where the card
        // reads "Log in to watch".
        host.key("DPAD_DOWN").key("DPAD_CENTER").await(HomeActivity.class, 5000);
        host.awaitText("Log in to watch", 5000);
        assertFalse(user.isLoggedIn());
    }
}
