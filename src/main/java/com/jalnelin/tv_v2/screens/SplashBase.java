package com.jalnelin.tv_v2.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalnelin.app.cache.AppConfigCache;
import com.jalnelin.tv_v2.R;
import com.jalnelin.tv_v2.model.auth.user.AuthUser;
import com.jalnelin.util.Logger;
import com.jalnelin.util.NetUtils;

/**
 * Initial screen of the app: shows the splash layout, waits for the network
 * and the app config, then opens the next screen.
 */
public abstract class SplashBase extends Activity {
    private Handler handler = new Handler();
    private final long minSplashMillis = 2000;
    private long startTime;

    private void waitUntilReady() {
        // Offline: recheck every 2000 ms until the splash is destroyed; config loading starts only
        // once a network is seen.
        if (!NetUtils.isNetworkAvailable(this)) { // NETWORK OFFLINE
            handler.postDelayed(new Runnable() {
                public void run() {
                    waitUntilReady();
                }
            }, 2000);
            return;
        }

        new AppConfigCache(this){
            protected void onConfigLoaded() {
                // A splash the user has left opens nothing.
                if (isDestroyed()) return;
                long now = System.currentTimeMillis();
                // startTime is creation time plus 2000 ms, so the splash stays at least 2 s:
                // config ready after 500 ms gives 1500; after 3000 ms gives 0.
                long delay = Math.max(0, Math.min(5000, startTime - now));
                // Drops pending callbacks first so only this navigation stays queued.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        navigateToNext();
                    }
                }, delay);
            }
        }.load();
    }

    private void navigateToNext() {
        boolean login = AppConfigCache.isLoginEnabled();
        // Login is needed only when enabled in config and no user is logged in; without strict
        // login such users still go home.
        if (login) {
            login = !(new AuthUser(SplashBase.this).isLoggedIn());
        }

        Intent intent = null;
        if (login) {
            if (AppConfigCache.isStrictLoginEnabled()) {
                intent = AuthBase.createIntent(this);
            } else {
                intent = HomeBase.createHomeIntent(this);
            }
        } else {
            intent = HomeBase.createHomeIntent(this);
        }

        // Clear the activity stack so the next screen starts a fresh task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logTrace("APP_VERSION: " + getString(R.string.vtn_app_version));
        setContentView(R.layout.vtn_splash_page);
        startTime = System.currentTimeMillis() + minSplashMillis;
        waitUntilReady();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the offline polling and a pending navigation.
        handler.removeCallbacksAndMessages(null);
    }
}
