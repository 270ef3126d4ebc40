/*
 * Concrete profile screen with no members; all behaviour comes from ProfileBase.
 */
package com.jalnelin.tv.android.frames21;

import com.jalnelin.tv_v2.screens.ProfileBase;

public class ProfileActivity extends ProfileBase {
}
