/*
 * Checks two persistent cookie store classes the same way. An app restart is simulated by clearing
 * each class's static instance field and calling getInstance again, so every step reads only what
 * the previous instance saved. A secure HttpOnly cookie must keep both flags after reloading, and
 * removeAll must leave the store empty once reloaded.
 */
package com.jalnelin.core.cookie;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;

/** The app's two persistent cookie stores across a restart (a new store reading the saved cookies). */
@RunWith(RobolectricTestRunner.class)
public class CookiesTest {
    /**
     * The field and the factory method are reached by name through reflection, so renaming either
     * one breaks this at run time, not at compile time.
     */
    private static CookieStore restart(Class<?> store) {
        ReflectionHelpers.setStaticField(store, "instance", null);
        return ReflectionHelpers.callStaticMethod(store, "getInstance",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aSecureCookieStaysSecureAndRemoveAllStaysDoneAfterARestart() {
        for (Class<?> store : new Class<?>[] {PersistentCookieStore.class, com.jalnelin.util.cookie.PersistentCookieStore.class}) {
            HttpCookie cookie = HttpCookie.parse("Set-Cookie: sid=1; Domain=cdn.amazonaws.com; Max-Age=600; Secure; HttpOnly").get(0);
            // The cookie is added through one instance and read back through a fresh one.
            restart(store).add(URI.create("https://cdn.amazonaws.com/"), cookie);
            HttpCookie saved = restart(store).getCookies().get(0);
            assertTrue(store.getName(), saved.getSecure() && saved.isHttpOnly());
            restart(store).removeAll();
            assertTrue(store.getName(), restart(store).getCookies().isEmpty());
        }
    }
}
