/*
 * Concrete home screen with no members; all behaviour comes from HomeBase.
 */
package com.jalnelin.tv.android.frames21;

import com.jalnelin.tv_v2.screens.HomeBase;

public class HomeActivity extends HomeBase {
}
