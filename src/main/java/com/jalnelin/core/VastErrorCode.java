package com.jalnelin.core;

/**
 * VAST error numbers sent in [ERRORCODE]; 131 and 331 are this app's own codes for a failed ad
 * request (POST at the top level, GET for a wrapper).
 */
public enum VastErrorCode {
    /**
     * Each constant's name carries its number: EC_402.getCode() is 402. Keep the two the same when
     * adding one.
     */
    EC_100(100, "XML parsing error"),
    EC_131(131, "Ad request failed"),
    EC_300(300, "General wrapper error"),
    EC_302(302, "Wrapper limit reached"),
    EC_303(303, "No ads VAST response after one or more wrappers"),
    EC_331(331, "Wrapper ad request failed"),
    EC_401(401, "File not found"),
    EC_402(402, "Timeout of media file URI"),
    EC_403(403, "Could not find supported media file"),
    EC_405(405, "Problem displaying media file"),
    EC_900(900, "Undefined error");

    private final int code;
    private final String message;

    VastErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
