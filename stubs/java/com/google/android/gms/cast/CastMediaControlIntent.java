// Stand-in for Google Cast's CastMediaControlIntent (play-services-cast), which is not served here:
// the route control category of a Cast receiver application.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

    public static String categoryForCast(String applicationId) {
        // A null id gives a category ending "/null" here, where the library throws
        // IllegalArgumentException.
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
