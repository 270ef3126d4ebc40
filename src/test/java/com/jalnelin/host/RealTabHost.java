package com.jalnelin.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow only records tabs and never switches their views; these empty
 * shadows (robolectric.properties) take its place, so the real TabHost and TabSpec code runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Left empty so TabSpec calls reach the real code instead of a recording shadow.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
