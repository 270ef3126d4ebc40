/*
 * Turns a VAST tag request into one playable ad. It fills in default settings when none are given,
 * starts a VastLoader, and handles the parsed entries in the loader's callback. Every entry is
 * logged first. Then the first entry that has an InLine part is wrapped in a VastAd and handed to
 * the AdRequestListener; if no entry has one, the listener gets an EC_900 error instead. Loader
 * errors are passed straight through to the listener.
 */
package com.jalnelin.ads.request;

import android.content.Context;

import com.jalnelin.ads.vast.VastError;
import com.jalnelin.ads.vast.VastLoadListener;
import com.jalnelin.ads.vast.VastLoader;
import com.jalnelin.ads.vast.VastRequestSettings;
import com.jalnelin.vast.parser.VastAdEntry;
import com.jalnelin.vast.parser.VastWrapper;
import com.jalnelin.core.VastErrorCode;
import com.jalnelin.core.VastLogger;

import java.util.HashMap;
import java.util.List;

public class AdRequester {

	private final String tag = getClass().getSimpleName();
	private Context context;
	private AdRequestListener listener;

	public AdRequester(Context context, AdRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void requestAds(String vastTag, VastRequestSettings settings,
			HashMap<String, String> postData) {

		VastLogger.logTrace(tag + " requestAds >>> " + vastTag);

		// Null settings are replaced field by field; autoPlay is set true here, while the
		// VastRequestSettings constructor alone leaves it false.
		if (settings == null) {
			settings = new VastRequestSettings();
			settings.debugMode = false;
			settings.wrapperLimit = 4;
			settings.sourceName = "EXAMPLECO";
			settings.doNotTrack = false;
			settings.followAdditionalWrappers = true;
			settings.postEnabled = true;
			settings.httpsOnly = false;
			settings.autoPlay = true;
		}
		new VastLoader(context, vastTag, settings, postData,
				new VastLoadListener() {

					@Override
					public void onError(VastError vastError) {
						VastLogger.logTrace(tag + " requestAds <<< onVastError: ErrorCode: "
								+ vastError);

						listener.onError(vastError);
					}

					@Override
					public void onAdsReady(List<VastAdEntry> ads) {
						VastLogger.logTrace(tag + " requestAds <<< onAdReady: Recevied "
								+ ads.size() + " ad(s)");

						Boolean isFound = false;
						int adIndex = 0;
						for (VastAdEntry vastAd : ads) {
							adIndex++;
							if (vastAd.getInLine() != null) {
								VastLogger.logVerboseTagged(tag + " INDEX " + adIndex,
										"AD: " + String.valueOf(vastAd.getInLine().getAdTitle()).trim());
								if ((vastAd.getWrappers() != null)
										&& (vastAd.getWrappers().size() > 0)) {
									// Builds the log line from each wrapper's tag URI; the
									// separator stays empty until the first URI is appended, so
									// wrappers A and B give "WRAPPER_CHAIN: [A ,===>>> B]".
									String wrapper_string = "WRAPPER_CHAIN: [";
									String wrapper_chain_sep_str = "";
									for (VastWrapper wrapper : vastAd.getWrappers()) {
										if (!("WRAPPER_CHAIN: [".equals(wrapper_string))) {
											wrapper_chain_sep_str = " ,===>>> ";
										}
										wrapper_string += wrapper_chain_sep_str
												+ wrapper.getAdTagUri();
									}
									wrapper_string += "]";
									VastLogger.logVerboseTagged(tag + " INDEX " + adIndex,
											wrapper_string);
								}
							}
							else if(vastAd.getWrapper() != null){
								VastLogger.logVerboseTagged(tag + " INDEX " + adIndex,
										"WRAPPER: " + vastAd.getWrapper().getAdTagUri().trim());
							}
						}

						// The logging loop counted from 1, but the index stored on the VastAd is
						// 0-based; if entries 0 and 1 are wrappers and entry 2 is inline, adIndex
						// becomes 2.
						adIndex = 0;
						for (VastAdEntry vastAd : ads) {
							if (vastAd.getInLine() != null) {
								VastAd vast = new VastAd(vastAd);
								vast.adIndex = adIndex;
								vast.allAds = ads;
								listener.onAdReady(vast);
								isFound = true;
								break;
							}
							adIndex++;
						}
						if (!isFound) {
							listener.onError(VastError
									.fromErrorCode(VastErrorCode.EC_900));
						}
					}
				});
	}
}
