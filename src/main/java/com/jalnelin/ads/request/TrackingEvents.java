/*
 * Holds, per VAST tracking event name, the list of URLs to ping. The lists are collected once at
 * construction from VastAd.getTrackingUrls, which merges the ad's main linear creative with the
 * matching creatives of its wrappers. The lists are never refreshed afterwards, so the VastAd must
 * already have chosen its creative before this object is built. Getters hand out the stored lists
 * themselves.
 */
package com.jalnelin.ads.request;

import java.util.List;

public class TrackingEvents {

	private VastAd vastAd;

	// tacking urls.
	private List<String> creativeViewUrls;
	private List<String> startUrls;
	private List<String> firstQuartileUrls;
	private List<String> midpointUrls;
	private List<String> thirdQuartileUrls;
	private List<String> completeUrls;
	private List<String> muteUrls;
	private List<String> unmuteUrls;
	private List<String> pauseUrls;
	private List<String> rewindUrls;
	private List<String> resumeUrls;
	private List<String> fullscreenUrls;
	private List<String> exitFullscreenUrls;
	private List<String> expandUrls;
	private List<String> collapseUrls;
	private List<String> acceptInvitationLinearUrls;
	private List<String> closeLinearUrls;
	private List<String> skipUrls;
	private List<String> progressUrls;

	public TrackingEvents(VastAd vastAd) {
		this.vastAd = vastAd;
		initUrls();
	}

	/**
	 * Each name is the event string passed to the creative's tracking lookup. A VastAd without a
	 * linear creative yields an empty list for every event, never null, because getTrackingUrls
	 * builds a new list on each call.
	 */
	private void initUrls() {
		// Init tacking urls.

		creativeViewUrls = vastAd.getTrackingUrls("creativeView");
		startUrls = vastAd.getTrackingUrls("start");
		firstQuartileUrls = vastAd.getTrackingUrls("firstQuartile");
		midpointUrls = vastAd.getTrackingUrls("midpoint");
		thirdQuartileUrls = vastAd.getTrackingUrls("thirdQuartile");
		completeUrls = vastAd.getTrackingUrls("complete");
		muteUrls = vastAd.getTrackingUrls("mute");
		unmuteUrls = vastAd.getTrackingUrls("unmute");
		pauseUrls = vastAd.getTrackingUrls("pause");
		rewindUrls = vastAd.getTrackingUrls("rewind");
		resumeUrls = vastAd.getTrackingUrls("resume");
		fullscreenUrls = vastAd.getTrackingUrls("fullscreen");
		exitFullscreenUrls = vastAd.getTrackingUrls("exitFullscreen");
		expandUrls = vastAd.getTrackingUrls("expand");
		collapseUrls = vastAd.getTrackingUrls("collapse");
		acceptInvitationLinearUrls = vastAd.getTrackingUrls("acceptInvitationLinear");
		closeLinearUrls = vastAd.getTrackingUrls("closeLinear");
		skipUrls = vastAd.getTrackingUrls("skip");
		progressUrls = vastAd.getTrackingUrls("progress");

	}

	/**
	 * Returns the start-event URLs, with the inline creative's own URLs first and the wrapper URLs
	 * after them.
	 */
	public List<String> getStartUrls() {
		return startUrls;
	}

	public List<String> getFirstQuartileUrls() {
		return firstQuartileUrls;
	}

	public List<String> getMidpointUrls() {
		return midpointUrls;
	}

	public List<String> getThirdQuartileUrls() {
		return thirdQuartileUrls;
	}

	public List<String> getCompleteUrls() {
		return completeUrls;
	}

	public List<String> getPauseUrls() {
		return pauseUrls;
	}

	public List<String> getResumeUrls() {
		return resumeUrls;
	}

	public List<String> getFullscreenUrls() {
		return fullscreenUrls;
	}

	public List<String> getExitFullscreenUrls() {
		return exitFullscreenUrls;
	}

	public List<String> getSkipUrls() {
		return skipUrls;
	}

}
