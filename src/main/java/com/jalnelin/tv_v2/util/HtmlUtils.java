/*
 * Converts an HTML string to plain text, returning an empty string for null.
 */
package com.jalnelin.tv_v2.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {
    public static String toPlainText(String html) {
        if(html == null) return "";
        Spanned spanned;
        // Android N and later take the compact mode flag; older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(html);
        }
        return spanned.toString();
    }
}
