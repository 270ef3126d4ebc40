/*
 * Abstract screen type that adds nothing to the auth model's AuthActivity.
 */
package com.jalnelin.tv_v2.screens;

import com.jalnelin.tv_v2.model.auth.AuthActivity;

public abstract class AuthBase extends AuthActivity {
}
