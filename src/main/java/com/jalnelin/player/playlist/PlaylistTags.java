package com.jalnelin.player.playlist;

import java.util.List;

/**
 * Built from the given AdData. Each getter returns the inherited event list named in its body.
 */
public class PlaylistTags extends TrackingEvents {

   public PlaylistTags(AdData data) {
      super(data);
   }

   public List<String> getCategories() {
      return autoplayEvents;
   }

   public List<String> getGenres() {
      return completeEvents;
   }

   public List<String> getActors() {
      return errorEvents;
   }

   public List<String> getDirectors() {
      return firstQuartileEvents;
   }

   public List<String> getWriters() {
      return midpointEvents;
   }

   public List<String> getKeywords() {
      return playClickedEvents;
   }

   public List<String> getRatings() {
      return replayEvents;
   }

   public List<String> getCountries() {
      return startEvents;
   }

   public List<String> getLanguages() {
      return thirdQuartileEvents;
   }

   public List<String> getProducers() {
      return viewedEvents;
   }

   public List<String> getStudios() {
      return pauseEvents;
   }

   public List<String> getStyles() {
      return resumeEvents;
   }

   public List<String> getCredits() {
      return fullscreenEvents;
   }
}
