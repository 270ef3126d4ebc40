/*
 * Concrete playback screen with no members, inheriting everything from PlaybackBaseActivity.
 */
package com.jalnelin.tv.android.frames21;

import com.jalnelin.tv_v2.screens.PlaybackBaseActivity;

public class PlaybackActivity extends PlaybackBaseActivity {
}
