package com.jalnelin.stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a live stream's socket.io server (netty-socketio, which speaks socket.io-client
 * 1.0.0's protocol) on 127.0.0.1, port -Dsocket.port (default 0: a free port). It sends the player
 * sys_command cast commands: those a test asks for with send(cmd), and on each connect those the
 * start command lists as -Dsocket.commands=CMD@SECONDS,... (e.g. publish@20,play@35: seconds after
 * the client connected; "publish" stops the player, anything else plays it).
 */
public class SocketServer {
    private static SocketServer shared;

    public final String url;
    private final SocketIOServer server;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "socket-commands");
        thread.setDaemon(true);
        return thread;
    });

    /** The one server of the run, started on first use. */
    public static synchronized SocketServer shared() throws Exception {
        if (shared == null) shared = new SocketServer(Integer.getInteger("socket.port", 0));
        return shared;
    }

    private SocketServer(int port) throws Exception {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                port = free.getLocalPort();
            }
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        url = "http://127.0.0.1:" + port;
        server = new SocketIOServer(config);
        server.addConnectListener(client -> {
            log("connect " + client.getSessionId());
            for (String command : System.getProperty("socket.commands", "").split(",")) {
                if (command.contains("@")) {
                    String[] at = command.split("@");
                    timer.schedule(() -> send(at[0].trim()), Long.parseLong(at[1].trim()), TimeUnit.SECONDS);
                }
            }
        });
        server.start();
        log("listening on " + url);
    }

    /** Sends every client {"cmd":"cast_command","params":{"cmd":cmd}} as sys_command. */
    public void send(String cmd) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("cmd", cmd);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("cmd", "cast_command");
        message.put("params", params);
        log("sys_command " + cmd + " to " + server.getAllClients().size() + " client(s)");
        server.getBroadcastOperations().sendEvent("sys_command", message);
    }

    /** The clients connected now. */
    public int clients() {
        return server.getAllClients().size();
    }

    private static void log(String msg) {
        System.out.println("[socket] " + msg);
    }
}
