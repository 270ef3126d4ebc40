/*
 * Abstract screen type that adds nothing to the user ProfileActivity.
 */
package com.jalnelin.tv_v2.screens;

import com.jalnelin.tv_v2.model.auth.user.ProfileActivity;

public abstract class ProfileBase extends ProfileActivity {
}
