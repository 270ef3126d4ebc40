/*
 * Concrete details screen with no members; all behaviour comes from DetailsBase.
 */
package com.jalnelin.tv.android.frames21;

import com.jalnelin.tv_v2.screens.DetailsBase;

public class DetailsActivity extends DetailsBase {
}
