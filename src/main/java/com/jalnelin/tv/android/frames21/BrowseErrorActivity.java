/*
 * Concrete error screen with no members; BrowseErrorBase supplies every behaviour.
 */
package com.jalnelin.tv.android.frames21;

import com.jalnelin.tv_v2.BrowseErrorBase;

public class BrowseErrorActivity extends BrowseErrorBase {
}
