// Stand-in for the support-v7 MediaControlIntent, which is not served here: the two route control
// categories MediaRouteDiscovery selects.
package android.support.v7.media;

public final class MediaControlIntent {
    public static final String CATEGORY_LIVE_AUDIO = "android.media.intent.category.LIVE_AUDIO";
    public static final String CATEGORY_REMOTE_PLAYBACK = "android.media.intent.category.REMOTE_PLAYBACK";
}
