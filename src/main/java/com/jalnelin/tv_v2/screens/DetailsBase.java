/*
 * Abstract screen type that adds nothing to VideoLoaderActivity.
 */
package com.jalnelin.tv_v2.screens;

import com.jalnelin.tv_v2.model.videopage.VideoLoaderActivity;

public abstract class DetailsBase extends VideoLoaderActivity {
}
