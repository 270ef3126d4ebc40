package com.jalnelin.player.controls;

import com.jalnelin.ads.request.TrackingEvents;
import com.jalnelin.ads.vast.VastError;
import com.jalnelin.core.VastUtils;
import com.jalnelin.player.playlist.PlaylistTags;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * A scene's tracker: sends the tracking URLs of each event, for content the playlist tracker
 * plugin's, for an ad its VAST impression, tracking, click-tracking and error URLs, and tells the
 * player of the quartiles the progress passes.
 */
public class Tracker {

    /**
     * The index matches the quartiles counter. Index i is reached at (i + 1) * 25 percent: 25, 50
     * and 75.
     */
    private static final String[] QUARTILES = {"firstQuartile", "midpoint", "thirdQuartile"};

    /**
     * Counts the quartiles already sent, from 0 to 3. Nothing here resets it, so each quartile
     * goes out once per Tracker.
     */
    private int quartiles = 0;

    public void onSceneStart(Scene scene) {
        send(scene, tags(scene).getStartEvents());
        if (scene.currentAd != null) {
            VastUtils.pingList(scene.currentAd.getImpressionUrls());
            VastUtils.pingList(scene.currentAd.getTrackingEvents().getStartUrls());
        }
    }

    public void onAutoPlay(Scene scene) {
        send(scene, tags(scene).getAutoplayEvents());
    }

    public void onPlay(Scene scene) {
        send(scene, tags(scene).getPlayClickedEvents());
    }

    public void onPause(Scene scene) {
        send(scene, tags(scene).getPauseEvents());
        if (scene.currentAd != null) VastUtils.pingList(scene.currentAd.getTrackingEvents().getPauseUrls());
    }

    public void onResume(Scene scene) {
        send(scene, tags(scene).getResumeEvents());
        if (scene.currentAd != null) VastUtils.pingList(scene.currentAd.getTrackingEvents().getResumeUrls());
    }

    public void onFullscreen(Scene scene) {
        send(scene, tags(scene).getFullscreenEvents());
        if (scene.currentAd != null) VastUtils.pingList(scene.currentAd.getTrackingEvents().getFullscreenUrls());
    }

    /** The tracker plugin has no URLs for leaving fullscreen. */
    public void onExitFullscreen(Scene scene) {
        if (scene.currentAd != null) VastUtils.pingList(scene.currentAd.getTrackingEvents().getExitFullscreenUrls());
    }

    /** Only ads are skipped. */
    public void onSkip(Scene scene) {
        if (scene.currentAd != null) VastUtils.pingList(scene.currentAd.getTrackingEvents().getSkipUrls());
    }

    /** An ad's click-through. */
    public void onClickThrough(Scene scene, boolean playing) {
        if (scene.currentAd != null) VastUtils.pingList(scene.currentAd.getClickTrackingUrls());
    }

    public void onComplete(Scene scene) {
        send(scene, tags(scene).getCompleteEvents());
        if (scene.currentAd != null) VastUtils.pingList(scene.currentAd.getTrackingEvents().getCompleteUrls());
    }

    public void onError(Scene scene, VastError error) {
        send(scene, tags(scene).getErrorEvents());
        // The set drops duplicate error URLs. The map pairs the percent-encoded ERRORCODE macro
        // with the VastError's code.
        if (scene.currentAd != null) VastUtils.pingSet(new HashSet<>(scene.currentAd.getErrorUrls()),
                Collections.singletonMap("%5BERRORCODE%5D", String.valueOf(error.getCode())));
    }

    public void onPostRoll(Scene scene) {
        // This only marks the scene. No URL is sent.
        scene.postRollSent = true;
    }

    /**
     * Each quartile the progress (percent) has reached is sent once, in order, and told to the
     * player as, for example, "video_firstQuartile". From the third quartile on the scene counts as
     * completed, so its end moves on to the next scene.
     */
    public void onProgress(int percent, Scene scene, BaseScenePlayer player) {
        // A jump, say from 10 to 80 percent, sends all three quartiles in one call, in order.
        // Progress of 100 percent adds nothing past the third.
        while (quartiles < QUARTILES.length && percent >= (quartiles + 1) * 25) {
            PlaylistTags tags = tags(scene);
            send(scene, quartiles == 0 ? tags.getFirstQuartileEvents() : quartiles == 1 ? tags.getMidpointEvents() : tags.getThirdQuartileEvents());
            if (scene.currentAd != null) {
                TrackingEvents events = scene.currentAd.getTrackingEvents();
                VastUtils.pingList(quartiles == 0 ? events.getFirstQuartileUrls()
                        : quartiles == 1 ? events.getMidpointUrls() : events.getThirdQuartileUrls());
            }
            if (player != null) player.trackEvent(EventLabels.buildSceneLabel(scene, QUARTILES[quartiles]));
            quartiles++;
        }
        // This is set on every call once all three are out. Nothing here clears it.
        if (quartiles == QUARTILES.length) scene.completed = true;
    }

    private static PlaylistTags tags(Scene scene) {
        return scene.playlist.getTagLists();
    }

    private static void send(Scene scene, List<String> urls) {
        // Playlist tracker URLs go out only for content scenes. Ad scenes rely on their VAST URLs.
        if (scene.type == Scene.Type.CONTENT) VastUtils.pingList(urls);
    }
}
