/*
 * Plain mutable options for one VAST request; the constructor sets the defaults, including a
 * wrapperLimit of 4, with doNotTrack and autoPlay off.
 */
package com.jalnelin.ads.vast;

public class VastRequestSettings {

	public boolean debugMode;

	public int wrapperLimit;

	public String sourceName;

	public boolean doNotTrack;

	public boolean followAdditionalWrappers;

	public boolean postEnabled;

	public boolean httpsOnly;

	public boolean autoPlay;

	public VastRequestSettings() {

		debugMode = false;
		wrapperLimit = 4;
		sourceName = "EXAMPLECO";
		doNotTrack = false;
		followAdditionalWrappers = true;
		postEnabled = true;
		httpsOnly = false;
		autoPlay = false;
	}
}
