/*
 * Exposes the tracking URL lists held in TrackingEvents, one getter per event type, built from the
 * AdData handed to the constructor.
 */
package com.jalnelin.player.playlist;

import java.util.List;

public class PlaylistTags extends TrackingEvents {

   /**
    * Playlist.getTagLists passes itself here and caches the resulting object.
    */
   public PlaylistTags(AdData data) {
      super(data);
   }

   public List<String> getAutoplayEvents() {
      return autoplayEvents;
   }

   public List<String> getCompleteEvents() {
      return completeEvents;
   }

   public List<String> getErrorEvents() {
      return errorEvents;
   }

   public List<String> getFirstQuartileEvents() {
      return firstQuartileEvents;
   }

   public List<String> getMidpointEvents() {
      return midpointEvents;
   }

   public List<String> getPlayClickedEvents() {
      return playClickedEvents;
   }

   public List<String> getReplayEvents() {
      return replayEvents;
   }

   public List<String> getStartEvents() {
      return startEvents;
   }

   public List<String> getThirdQuartileEvents() {
      return thirdQuartileEvents;
   }

   public List<String> getViewedEvents() {
      return viewedEvents;
   }

   public List<String> getPauseEvents() {
      return pauseEvents;
   }

   public List<String> getResumeEvents() {
      return resumeEvents;
   }

   public List<String> getFullscreenEvents() {
      return fullscreenEvents;
   }
}
