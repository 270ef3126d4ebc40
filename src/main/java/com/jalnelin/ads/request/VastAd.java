/*
 * Wraps one parsed VAST entry whose InLine part supplies the ad, and resolves the values a player
 * needs by combining that InLine with the wrappers that led to it. At construction it picks the
 * linear creative, builds TrackingEvents, and reads the click URLs and the skip offset.
 * Impression, error and media data are computed on first request and then cached. Per-creative
 * wrapper data is merged through findMatchingCreative. The requester sets adIndex and allAds to
 * place this entry within the full response.
 */
package com.jalnelin.ads.request;

import com.jalnelin.core.VastLogger;
import com.jalnelin.vast.parser.Creative;
import com.jalnelin.vast.parser.CreativeTrackingEvents;
import com.jalnelin.vast.parser.InLineAd;
import com.jalnelin.vast.parser.MediaFile;
import com.jalnelin.vast.parser.VastAdEntry;
import com.jalnelin.vast.parser.VastWrapper;
import com.jalnelin.vast.parser.VideoClicks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VastAd {

	private InLineAd vastElement;
	private VastAdEntry adEntry;
	protected int adIndex;
	protected List<VastAdEntry> allAds = new ArrayList<VastAdEntry>();

	private List<String> impressionUrls;
	private List<String> errorUrls;
	private MediaFile mediaFile;
	private Creative creative;// main linear creative
	private TrackingEvents trackingEvents;

	private String clickThroughUrl;
	private List<String> clickTrackingUrls = new ArrayList<String>();
	private List<String> customClickUrls = new ArrayList<String>();
	private String skipOffset;
	private int skipSeconds = -1;

	public VastAd(VastAdEntry adEntry) {
		initAd(adEntry);
	}

	// return a wrapper creative that refers to the passed creative
	private Creative findMatchingCreative(Creative creative, VastWrapper vastWrapper) {
		// search in all wrapper creatives, the one that match the passed one
		Creative lastCreative = null; // last wrapper creative
		// Chooses, among the wrapper creatives that overlap the main one, the one that stands for
		// it. The first overlapping creative is the fallback, a later one matching on id or adId
		// replaces it, and one matching both ends the search. With overlapping W1 (no ids) and W2
		// (same adId only), W2 is returned; when none overlap, null.
		if ((creative == null) || (vastWrapper == null)) {
			return lastCreative;
		}

		for (Creative wrapperCreative : vastWrapper.getCreatives()) {

			if (creative.overlapsWith(wrapperCreative)) {// is wrapper creative the same of passed
				boolean idMatch = false;
				boolean adIdMatch = false;

				String creativeId = creative.getId();
				String wrapperCreativeId = wrapperCreative.getId();
				if ((creativeId != null) && (wrapperCreativeId != null)) {
					idMatch = creativeId.equals(wrapperCreativeId);
				}
				String creativeAdId = creative.getAdId();
				String wrapperAdId = wrapperCreative.getAdId();

				if ((creativeAdId != null) && (wrapperAdId != null)) {
					adIdMatch = creativeAdId.equals(wrapperAdId);
				}
				if (lastCreative == null) {
					lastCreative = wrapperCreative;
				}
				if (adIdMatch || idMatch) {
					lastCreative = wrapperCreative;
				}
				if (adIdMatch && idMatch) {
					lastCreative = wrapperCreative;
					break;
				}
			}
		}

		return lastCreative;
	}

	/**
	 * Entries without an InLine part get no creative, tracking or click data; the getters that
	 * read vastElement expect an InLine entry.
	 */
	private void initAd(VastAdEntry adEntry) {
		this.adEntry = adEntry;
		vastElement = adEntry.getInLine();
		if (vastElement != null) {
			initialize();
		}
	}

	private void initialize() {
		List<Creative> creatives = vastElement.getCreatives();
		// When several linear creatives validate, the last one wins, because the loop does not
		// stop at the first.
		for (Creative creative : creatives) {
			if ((creative.getLinear() != null) && creative.validate()) {// found main
																							// creative
				this.creative = creative;
			}
		}

		// TrackingEvents reads back through getTrackingUrls, so it must be created after the
		// creative is chosen.
		trackingEvents = new TrackingEvents(this);
		loadVideoClicks();
		loadSkipOffset();
	}

	/**
	 * Resolves lazily and caches the file; while no playable file is found, each later call asks
	 * the linear creative again.
	 */
	private void resolveMediaFile() {
		if (mediaFile != null) {
			return;
		}
		if ((creative != null) && (creative.getLinear() != null)) {
			mediaFile = creative.getLinear().getPlayableMediaFile();
		}
	}

	private void loadVideoClicks() {
		if ((creative == null) || (creative.getLinear() == null)) {
			return;
		}
		VideoClicks videoClicks = creative.getLinear().getVideoClicks();
		if (videoClicks == null) {
			return;
		}
		clickThroughUrl = videoClicks.getClickThrough();
		// Without a ClickThrough, both click lists stay the empty lists created with the object.
		if (clickThroughUrl == null) {
			return;
		}

		clickTrackingUrls.clear();
		customClickUrls.clear();
		clickTrackingUrls = videoClicks.getClickTrackingUrls(); // video clicks in main vast (if exist)

		customClickUrls = videoClicks.getCustomClickUrls(); // video clicks in main vast (if exist)

		// search for wrapper video clicks that overlap with main one for complete the list
		for (VastWrapper wrapperEntry : adEntry.getWrappers()) {
			// Click URLs of each matching wrapper creative are appended after the inline ones, in
			// wrapper order; a wrapper with no overlapping creative adds nothing.
			Creative wrapperCreative = findMatchingCreative(creative, wrapperEntry);
			if (wrapperCreative == null) {
				continue;
			}

			VideoClicks wrapperVideoClicks = wrapperCreative.getLinear().getVideoClicks();
			if (wrapperVideoClicks == null) {
				continue;
			}
			clickTrackingUrls.addAll(wrapperVideoClicks.getClickTrackingUrls());
			customClickUrls.addAll(wrapperVideoClicks.getCustomClickUrls());
		}

	}

	private void loadSkipOffset() {
		if ((creative == null) || (creative.getLinear() == null)) {
			return;
		}

		skipOffset = creative.getLinear().getSkipOffset();

		// A skip offset set in any matching wrapper overrides the inline value, and the last
		// wrapper in the list that sets one wins.
		for (VastWrapper wrapperEntry : adEntry.getWrappers()) {
			Creative wrapperCreative = findMatchingCreative(creative, wrapperEntry);
			if (wrapperCreative == null) {
				continue;
			}
			String wrapperSkipOffset = wrapperCreative.getLinear().getSkipOffset();
			if (wrapperSkipOffset != null) {
				skipOffset = wrapperSkipOffset;
			}
		}

	}

	public List<String> getImpressionUrls() {
		if (impressionUrls != null) {
			return impressionUrls;
		}
		// Inline impressions come first, then each wrapper's impressions, copied into a new list
		// that is cached for later calls.
		impressionUrls = new ArrayList<String>(vastElement.getImpressions());

		for (VastWrapper wrapperEntry : adEntry.getWrappers()) {
			impressionUrls.addAll(wrapperEntry.getImpressions());
		}

		return impressionUrls;
	}

	/**
	 * Builds a new list on each call: first the main linear creative's URLs for the event, then
	 * those of each wrapper's matching creative. The list is empty when there is no linear
	 * creative.
	 */
	protected List<String> getTrackingUrls(String eventName) {
		List<String> trackingUrl = new ArrayList<String>();
		if ((creative == null) || (creative.getLinear() == null)) {
			return trackingUrl;
		}
		CreativeTrackingEvents vt = creative.getLinear().getTrackingEvents();
		if (vt != null) {
			List<String> eventTrackingUrls = vt.getTrackingUrls(eventName);
			trackingUrl.addAll(eventTrackingUrls);
		}

		for (VastWrapper wrapperEntry : adEntry.getWrappers()) {
			Creative wrapperCreative = findMatchingCreative(creative, wrapperEntry);
			if (wrapperCreative == null) {
				continue;
			}
			vt = wrapperCreative.getLinear().getTrackingEvents();
			if (vt != null) {
				trackingUrl.addAll(vt.getTrackingUrls(eventName));
			}
		}

		return trackingUrl;
	}

	public List<String> getErrorUrls() {
		if (errorUrls != null) {
			return errorUrls;
		}
		// Merges and caches the error URLs the same way as the impressions.
		errorUrls = new ArrayList<String>(vastElement.getErrors());

		for (VastWrapper wrapperEntry : adEntry.getWrappers()) {
			errorUrls.addAll(wrapperEntry.getErrors());
		}

		return errorUrls;
	}

	public String getMediaUrl() {
		resolveMediaFile();
		if (mediaFile == null) {
			return null;
		}
		return mediaFile.getUrl();
	}

	public MediaFile getMediaFile() {
		resolveMediaFile();
		return mediaFile;
	}

	public TrackingEvents getTrackingEvents() {
		return trackingEvents;
	}

	public String getClickThroughUrl() {
		return clickThroughUrl;
	}

	public List<String> getClickTrackingUrls() {
		return clickTrackingUrls;
	}

	public List<String> getCustomClickUrls() {
		return customClickUrls;
	}

	/**
	 * Only the presence of a percent sign decides the format, as in "25%".
	 */
	public boolean isPercentSkipOffset() {
		return ((skipOffset != null) && (skipOffset.contains("%")));
	}

	/**
	 * Seconds into the ad, or the percent itself when isPercentSkipOffset. A skipSeconds of -1
	 * means not yet computed; once set it is reused. The result is never negative.
	 */
	public int getSkipOffset() {
		// With no offset, the cached value becomes 0, so this call and every later one return 0.
		if (skipOffset == null) {
			skipSeconds = 0;
		}
		if (this.isPercentSkipOffset()) {
			if ((skipOffset != null) && (skipSeconds == -1)) {
				// "25%" yields 25, which is returned as a percent rather than as seconds. A value
				// outside 1..100, or one that cannot be parsed, leaves skipSeconds at -1, so the
				// method returns 0 and retries on the next call.
				String value = skipOffset.trim().replace("%", "");
				try {
					int percent = Integer.parseInt(value);
					if ((percent > 0) && (percent <= 100)) {
						skipSeconds = percent;
					}
				} catch (NumberFormatException e) {
					VastLogger.logErrorTagged("SkipOffset percentile error",
							e.getLocalizedMessage());

				}
			}
		} else {
			if ((skipOffset != null) && (skipSeconds == -1)) {
				try {
					// Fractional seconds are dropped and the parts reversed so that index 0 holds
					// seconds: "00:01:30.500" becomes [30, 01, 00], giving 30 + 60 + 0 = 90.
					String skipOffset_new = skipOffset.split("\\.")[0];
					List<String> items = Arrays.asList(skipOffset_new.split(":"));
					Collections.reverse(items);
					int seconds = 0, minutes = 0, hours = 0;
					// A missing or unparsable part stops parsing and leaves the remaining units at
					// 0, so "45" gives 45 seconds and "xx:30" gives 30.
					try {
						// parse in reverse order
						seconds = Integer.parseInt(items.get(0));
						minutes = Integer.parseInt(items.get(1));
						hours = Integer.parseInt(items.get(2));
					} catch (NullPointerException e) {
						// catching null point exception
					} catch (NumberFormatException e) {
						// catching unparsed number exception
					} catch (ArrayIndexOutOfBoundsException e) {
						// catching out of index exception
					}

					seconds = seconds + (minutes * 60) + (hours * 3600);
					seconds = Math.max(0, seconds);
					skipSeconds = seconds;
				} catch (NullPointerException e) {
					skipSeconds = 0;
				} catch (NumberFormatException e) {
					skipSeconds = 0;
				} catch (ArrayIndexOutOfBoundsException e) {
					skipSeconds = 0;
				}
			}
		}
		return Math.max(0, skipSeconds);
	}

	@Override
	public String toString() {
		return adEntry.toString();
	}
}
