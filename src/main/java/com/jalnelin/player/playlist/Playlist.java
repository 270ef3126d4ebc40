/*
 * Wraps parsed playlist data held in AdData fields, giving access to the media, player settings,
 * tracking tags and ad triggers. The pre-roll and post-roll triggers are each found by one scan of
 * the ads list, then cached together with a flag, and the tags view is built lazily on first
 * request.
 */
package com.jalnelin.player.playlist;

import java.util.List;

/**
 * Exposes fields inherited from AdData. Each getter returns the field named in its body.
 */
public class Playlist extends AdData {

   /**
    * Built from this playlist on the first getTagLists call and reused afterwards.
    */
   private PlaylistTags tagLists;

   private PlaylistTrigger prerollTrigger;

   private PlaylistTrigger postrollTrigger;

   /**
    * Marks that the ads list was scanned, so a null prerollTrigger is cached as no pre-roll rather
    * than rescanned.
    */
   private boolean prerollResolved = false;

   private boolean postrollResolved = false;

   public long getId() {
      return id;
   }

   /**
    * Resolves the tag list through getBeacons with the same resource id.
    */
   public List<String> getTags(String resId) {
      return getBeacons(resId);
   }

   public String getKey() {
      return key;
   }

   public String getTitle() {
      return title;
   }

   public String getCategory() {
      return category;
   }

   public String getKeywords() {
      return keywords;
   }

   public int getDuration() {
      return duration;
   }

   public String getMimeType() {
      return mimeType;
   }
   
   public String getDeliveryType() {
      return deliveryType;
   }
   
   public String getStreamType() {
	  return streamType;
   } 
   
   public String getMediaUrl() {
	  return mediaURL;
   }
   
   public String getPosterUrl() {
	  return posterURL;
   }
   
   public String getDescription() {
	  return description;
   }

   public PlaylistTags getTagLists() {
      if (tagLists == null) {
         tagLists = new PlaylistTags(this);
      }
      return tagLists;
   }

   public PlaylistSettings getSettings() {
      return playerSettings;
   }

   /**
    * Type matches ignore case, and the loop does not stop at a match, so the last match wins:
    * types "PREROLL" then "preroll" return the second trigger. Changes to ads after the first call
    * are not seen.
    */
   public PlaylistTrigger getPreroll() {
      if (!prerollResolved) {
         prerollResolved = true;
         for (PlaylistTrigger trigger : ads) {
            if ("preroll".equalsIgnoreCase(trigger.getType())) {
               prerollTrigger = trigger;
            }
         }
      }
      return prerollTrigger;
   }

   public boolean hasPreroll() {
      return getPreroll() != null;
   }

   /**
    * Same single cached scan as getPreroll, matching "postroll" and keeping the last match.
    */
   public PlaylistTrigger getPostroll() {
      if (!postrollResolved) {
         postrollResolved = true;
         for (PlaylistTrigger trigger : ads) {
            if ("postroll".equalsIgnoreCase(trigger.getType())) {
               postrollTrigger = trigger;
            }
         }
      }
      return postrollTrigger;
   }

   public boolean hasPostroll() {
      return getPostroll() != null;
   }

   public PlaylistMedia getMedia() {
      return adBreak;
   }

   public boolean hasMedia() {
      return getMedia() != null;
   }

   @Override
   public String toString() {
      // Calls getPreroll, so printing a playlist also runs and caches the pre-roll scan.
      return "PLAYLIST: " + id + ", " + key + ", " + category + ", " + mimeType + ", " + mediaURL + ", " + posterURL + ",\nPRE-ROLL: " + getPreroll();
   }
}
