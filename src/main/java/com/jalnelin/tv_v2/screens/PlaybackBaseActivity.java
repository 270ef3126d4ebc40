package com.jalnelin.tv_v2.screens;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.tv_v2.R;
import com.jalnelin.tv_v2.model.player.VideoPlayerActivity;

public abstract class PlaybackBaseActivity extends VideoPlayerActivity {
    /**
     * Builds "<package name>.<vtn_playback_activity_name>", so that string must name the concrete
     * player activity relative to the app package.
     */
    public static Intent createIntent(Context context){
        Intent intent = new Intent();
        // Restricts resolution to this app's own package.
        intent.setPackage(context.getPackageName());
        // Package "com.example.app" with name "player.Play" gives "com.example.app.player.Play".
        String className = context.getPackageName() + "." + context.getString(R.string.vtn_playback_activity_name);
        intent.setClassName(context.getPackageName(), className);
        return intent;
    }
}
