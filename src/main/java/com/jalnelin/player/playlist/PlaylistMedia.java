package com.jalnelin.player.playlist;

import com.jalnelin.player.d.ads.AdMediaFile;

/**
 * Returns inherited fields: getUrl reads adBreakNotificationUri and getMimeType adBreakRequest.
 */
public class PlaylistMedia extends AdMediaFile {

   public int getBitrate() {
      return maxAdBreakDuration;
   }

   public String getUrl() {
      return adBreakNotificationUri;
   }

   public String getMimeType() {
      return adBreakRequest;
   }
}
