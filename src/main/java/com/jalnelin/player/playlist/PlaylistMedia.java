package com.jalnelin.player.playlist;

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
