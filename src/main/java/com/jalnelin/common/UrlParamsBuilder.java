package com.jalnelin.common;

import com.jalnelin.core.VastLogger;
import com.jalnelin.player.playlist.ParamsHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlParamsBuilder extends ParamsHolder {

  private String tag = getClass().getSimpleName();

  /**
   * Returns null for null input. It also returns null after logging if UTF-8 encoding is reported
   * unsupported.
   */
  private String urlEncode(String value) {
    String encodedValue = null;
    if(value == null) { return value; }
    try {
      encodedValue = URLEncoder.encode(value, "UTF-8");
    } catch(UnsupportedEncodingException uee){
      VastLogger.logErrorTagged(tag, uee.getLocalizedMessage());
    }
    return encodedValue;
  }

  public UrlParamsBuilder put(String key, Object value) {
    if(key != null) {
      // A null key is ignored. A null value becomes the text "null" and is stored.
      // Volley form-encodes the values when it sends the request.
      params.put(key, String.valueOf(value));
    }
    return this;
  }

}
