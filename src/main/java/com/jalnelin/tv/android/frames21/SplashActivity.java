package com.jalnelin.tv.android.frames21;

import com.jalnelin.tv_v2.screens.SplashBase;

/**
 * SplashActivity class represents the initial screen of the app.
 */

public class SplashActivity extends SplashBase {
}
