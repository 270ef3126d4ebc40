package com.jalnelin.player.playlist;

import com.jalnelin.player.d.ads.AdMediaFile;

/**
 * Returns inherited fields: getUrl reads id and getMimeType reads url.
 */
public class PlaylistMedia extends AdMediaFile {

   public int getBitrate() {
      return bitrate;
   }

   public String getUrl() {
      return id;
   }

   public String getMimeType() {
      return url;
   }
}
