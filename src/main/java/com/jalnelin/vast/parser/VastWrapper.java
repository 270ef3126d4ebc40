/*
 * Holds the data parsed from a VAST Wrapper element: the ad tag URI, plus the errors, impressions
 * and creatives collections used from AdBase. The URI check also builds the EC_131 error that is
 * reported when the URI is missing or empty.
 */
package com.jalnelin.vast.parser;

import com.jalnelin.ads.vast.VastError;
import com.jalnelin.core.VastErrorCode;

public class VastWrapper extends AdBase implements AdContent {
    protected String adTagUri;
    /**
     * Null until isAdTagUriValid or getAdTagUriError runs; after that it reflects the most recent
     * check.
     */
    private VastError adTagUriError;

    public VastWrapper() {
    }

    public String getAdTagUri() {
        return adTagUri;
    }


    /**
     * Returns true only for a non-null, non-empty URI. Every call replaces adTagUriError with a
     * new EC_131 error, whose message depends on whether adTagUri is null.
     */
    public boolean isAdTagUriValid() {
        boolean isValid = false;
        adTagUriError = VastError.fromErrorCode(VastErrorCode.EC_131);
        isValid = (adTagUri != null && !adTagUri.equals("")) ? true : false;
        if(adTagUri == null) {
            adTagUriError.setMessage("VASTAdTagURI tag unavailable");
        } else {
            adTagUriError.setMessage("Invaild VASTAdTagURI found");
        }
        return isValid;
    }

    /**
     * Builds the error lazily by running the validity check on first use. Later calls return the
     * error from the most recent check, even if adTagUri has changed since.
     */
    protected VastError getAdTagUriError() {
        if(adTagUriError == null) {
            isAdTagUriValid();
        }
        return adTagUriError;
    }


    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        // Fields are joined with newline-tab separators in the order URI, errors, impressions,
        // creatives.
        str.append(adTagUri).append("\n\t");
        str.append(errors).append("\n\t");
        str.append(impressions).append("\n\t");
        str.append(creatives);
        return str.toString();
    }
}
