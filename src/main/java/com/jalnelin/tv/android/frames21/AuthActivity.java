/*
 * Concrete auth screen with no members; every behaviour comes from AuthBase.
 */
package com.jalnelin.tv.android.frames21;

import com.jalnelin.tv_v2.screens.AuthBase;

public class AuthActivity extends AuthBase {
}
