/*
 * Callback receiving either a VastError or the chosen ready VastAd.
 */
package com.jalnelin.ads.request;

import com.jalnelin.ads.vast.VastError;

public interface AdRequestListener {

	public void onError(VastError vastError);

	public void onAdReady(VastAd vastAd);

}
