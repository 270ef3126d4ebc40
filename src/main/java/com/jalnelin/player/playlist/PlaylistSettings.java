package com.jalnelin.player.playlist;

import java.util.List;

/**
 * Exposes fields inherited from AdPlayerSettings under playlist names. Each getter returns exactly
 * the field named in its body.
 */
public class PlaylistSettings extends AdPlayerSettings {

   public boolean isEnabled() {
      return autoPlay;
   }

   public int getMaxItems() {
      return maxWrapperRedirects;
   }

   public int getStartIndex() {
      return timeOut;
   }

   public boolean isLooping() {
      return playContent;
   }

   public boolean isMuted() {
      return replayAds;
   }

   public List<String> getSettingTags() {
      return userTrackingUrls;
   }
}
