package com.jalnelin.player.playlist;

/**
 * Returns inherited fields of the cue points' ad break settings.
 */
public class PlaylistMedia extends AdMediaFile {

   public int getMaxAdBreakDuration() {
      return maxAdBreakDuration;
   }

   public String getAdBreakNotificationUri() {
      return adBreakNotificationUri;
   }

   public String getAdBreakRequest() {
      return adBreakRequest;
   }
}
