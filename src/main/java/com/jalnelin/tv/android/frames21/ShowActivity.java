/*
 * Concrete show screen with no members; all behaviour comes from ShowBase.
 */
package com.jalnelin.tv.android.frames21;

import com.jalnelin.tv_v2.screens.ShowBase;

public class ShowActivity extends ShowBase{
}
