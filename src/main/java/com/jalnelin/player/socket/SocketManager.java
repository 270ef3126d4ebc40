/*
 * Owns one socket client for a playlist and player. If construction fails with
 * NoClassDefFoundError or ClassCastException, client stays null and close does nothing.
 */
package com.jalnelin.player.socket;

import com.jalnelin.core.VastLogger;
import com.jalnelin.player.core.PlayerControl;
import com.jalnelin.player.playlist.Playlist;

public class SocketManager {

    /**
     * Has no methods; it is only passed through to the client.
     */
    public interface SocketSession {
    }

    private SocketClient client;

    public SocketManager(Playlist cfg, PlayerControl player, SocketSession session) {
        try
        {
            client = new SocketClient(cfg,player,session);
        }catch(NoClassDefFoundError | ClassCastException e) {
            // socket.io library is optional at runtime
            VastLogger.logTrace("SOCKET IO NOT AVAILABLE");
        }
    }


    public void close() {
        if(client!=null)
        {
            client.disconnect();
        }

    }


}
