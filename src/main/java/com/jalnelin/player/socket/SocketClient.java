/*
 * Listens on a Socket.IO connection for remote commands that stop or resume a player. The
 * constructor reads the notification URI and a timeout from the playlist's media and connects at
 * once, with automatic reconnection. Each "sys_command" event is parsed as JSON, and a
 * "cast_command" posts player.stop() or player.play() to the handler's thread. On every connect,
 * messages held in pendingMessages are sent and the list is emptied. disconnect cancels posted
 * commands and removes all socket listeners before closing.
 */
package com.jalnelin.player.socket;

import android.os.Handler;

import com.jalnelin.core.VastLogger;
import com.jalnelin.player.core.PlayerControl;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.PlaylistMedia;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


class SocketClient
{

    private String tag =  getClass().getSimpleName()+": "+ "VTNSOCKET";

    private final Playlist session;
    private final PlaylistMedia config;
    private final PlayerControl player;
    private final SocketManager.SocketSession sessionListener;

    /**
     * Bound to the looper of the thread that builds the client; player calls are posted here
     * instead of running on the socket's event thread.
     */
    Handler handler = new Handler();

    // PROTOCOL SPECIFIC (SOCKETIO)
    private Socket socket;
    private String url;
    private final int timeout;
    private Emitter.Listener syncListener;
    /**
     * Holds String or ByteArrayOutputStream messages until the next connect.
     */
    List<Object> pendingMessages = new ArrayList<>();



    public SocketClient(Playlist playlist, PlayerControl player, SocketManager.SocketSession listener)
    {
        this.session = playlist;
        this.config = playlist.getMedia();
        this.player = player;
        this.sessionListener = listener;
        this.url = config.getAdBreakNotificationUri();
        this.timeout = config.getMaxAdBreakDuration();


        try {
            this.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void connect() throws URISyntaxException {
        VastLogger.logTraceTagged(tag,"connectToSocketIO: " + url);
        IO.Options options = new IO.Options();
        options.reconnection =true;
        socket =IO.socket(url,options);

        syncListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                VastLogger.logTraceTagged(tag,"sys_command");

                // Events with no payload, or with a null first argument, are ignored.
                if (args.length > 0 && args[0] != null) {
                    VastLogger.logDebugTagged(tag,"sys_command: "+args[0].toString());
                    try{

                        final JSONObject res = new JSONObject(args[0].toString());

                        // A missing "cmd" yields an empty string, which matches nothing and is
                        // ignored.
                        String cmd = res.optString("cmd");

                        if(cmd.equalsIgnoreCase("cast_command"))
                        {
                            final JSONObject params = res.optJSONObject("params");
                            if(params!=null) {
                                String cmdResult = params.optString("cmd");
                                if(cmdResult!=null){
                                    if(cmdResult.equalsIgnoreCase("publish"))
                                    {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                player.stop();
                                            }
                                        });
                                    }else{
                                        // Any other subcommand, even an empty one, resumes
                                        // playback:
                                        // {"cmd":"cast_command","params":{"cmd":"pause"}} calls
                                        // play().
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                player.play();
                                            }
                                        });
                                    }
                                }
                            }
                        }

                    }
                    catch(Throwable tx)
                    {
                        // Malformed JSON is only logged; the listener never throws back into
                        // socket.io.
                        VastLogger.logTraceTagged(tag,"sys_command: "+tx.getMessage());
                    }
                }
            }
        };
        // Removing earlier handlers first leaves exactly one sys_command listener on this socket.
        socket.off("sys_command");
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                VastLogger.logTraceTagged(tag,"connectToSocketIO:handshake");

                // flush messages queued while offline
                if(!pendingMessages.isEmpty())
                {
                    // Runs after each handshake, including automatic reconnects.
                    Iterator<Object> it = pendingMessages.iterator();
                    while(it.hasNext())
                    {
                        Object item = it.next();
                        byte[] out;
                        if ((item instanceof String)) {
                            String in = (String) item;
                            // Strings go out unchanged as a "message" event, and non-empty byte
                            // streams go as their byte array. Empty streams are only logged.
                            socket.emit("message", in);
                        }else if ((item instanceof ByteArrayOutputStream)) {
                            ByteArrayOutputStream out2 = (ByteArrayOutputStream) item;
                            if (out2.size() > 0) {
                                out = out2.toByteArray();
                                socket.emit("message", out);
                            } else {
                                VastLogger.logTraceTagged(tag,"bad message...");
                            }
                        }

                    }
                    // The list is cleared only after the loop, so empty streams and items of other
                    // types are discarded too.
                    pendingMessages.clear();
                }
            }
        }).on("sys_command", syncListener
        ).on(Socket.EVENT_DISCONNECT,new Emitter.Listener(){
            @Override
            public void call(Object... objects) {
            }
        });

        socket.connect();


    }



    public void disconnect()
    {
        // Removing pending stop or play posts keeps any command from running after disconnect.
        handler.removeCallbacksAndMessages(null);

        if(socket!=null)
        {
            // off() with no arguments removes every listener, including the connect flush.
            socket.off();
            socket.disconnect();
        }
    }


}
