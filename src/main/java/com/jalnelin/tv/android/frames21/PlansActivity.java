/*
 * Concrete plans screen with no members; all behaviour comes from PlansBase.
 */
package com.jalnelin.tv.android.frames21;

import com.jalnelin.tv_v2.screens.PlansBase;

public class PlansActivity extends PlansBase {
}
