package com.jalnelin.player.playlist;

import java.util.List;

/**
 * Exposes fields inherited from AdPlayerSettings. Each getter returns exactly the field named in
 * its body.
 */
public class PlaylistSettings extends AdPlayerSettings {

   public boolean isAutoPlay() {
      return autoPlay;
   }

   public int getMaxWrapperRedirects() {
      return maxWrapperRedirects;
   }

   public int getTimeOut() {
      return timeOut;
   }

   public boolean isPlayContent() {
      return playContent;
   }

   public boolean isReplayAds() {
      return replayAds;
   }

   public List<String> getUserTrackingUrls() {
      return userTrackingUrls;
   }
}
