// Stand-in for ContextCompat of the Android support library (support-v4 r7 has none): the two
// members the app calls, on the framework's Context.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Unlike the library, there is no fallback: getDrawable needs API 21 and getColor API 23.
 */
public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
