// Stand-in for the IMA SDK (Google's ad service, not served here): only the members the app calls.
package com.google.ads.interactivemedia.v3.api;

/** A failed ad load: a VAST-like number and a message. */
public class AdError {
    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return code;
    }

    /**
     * Always "LOAD" here, as a string; the SDK returns an AdErrorType, LOAD or PLAY.
     */
    public String getErrorType() {
        return "LOAD";
    }
}
