package com.jalnelin.ads.vast;

/**
 * Public mutable request options. The constructor's defaults leave autoPlay off.
 */
public class VastRequestSettings {

	public boolean debugMode;

	public int retryCount;

	public String sourceName;

	public boolean doNotTrack;

	public boolean cacheEnabled;

	public boolean postEnabled;

	public boolean httpsOnly;

	public boolean autoPlay;

	public VastRequestSettings() {

		debugMode = false;
		retryCount = 4;
		sourceName = "EXAMPLECO";
		doNotTrack = false;
		cacheEnabled = true;
		postEnabled = true;
		httpsOnly = false;
		autoPlay = false;
	}
}
