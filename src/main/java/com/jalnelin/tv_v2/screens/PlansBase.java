/*
 * Non-abstract type that adds nothing to the plans model activity.
 */
package com.jalnelin.tv_v2.screens;

import com.jalnelin.tv_v2.model.auth.plans.PlansActivity;

public class PlansBase extends PlansActivity {
}
