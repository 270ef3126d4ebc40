/*
 * Receives the outcome of a playlist load: the parsed playlist or a VastError.
 */
package com.jalnelin.player.playlist;

import com.jalnelin.ads.vast.VastError;

public interface PlaylistCallback {

   public void onPlaylistError(VastError error);

   public void onPlaylistLoaded(Playlist playlist);

}
