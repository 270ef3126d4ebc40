/*
 * Receives either an error or the full list of parsed VAST entries.
 */
package com.jalnelin.ads.vast;

import com.jalnelin.vast.parser.VastAdEntry;

import java.util.List;

public interface VastLoadListener {

	public void onError(VastError vastError);

	public void onAdsReady(List<VastAdEntry> ads);

}
