package com.jalnelin.stubs;

import com.jalnelin.cast.upnp.soap.SoapBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for DLNA media renderers (devices), all on loopback. One UDP socket on 127.0.0.1 and
 * -Djalnelin.ssdp.port (else a free port) is the SSDP address, which it sets in jalnelin.ssdp.host/port
 * for the app; it answers each M-SEARCH with every running renderer's LOCATION and sends alive/byebye
 * notices to the searchers it has heard (loopback has no multicast group to send them to). Each renderer is an HTTP server serving its description (AVTransport service,
 * an icon) and answering Stop, SetAVTransportURI, Play, GetTransportInfo and GetPositionInfo; once
 * played, the position advances with time up to the media's duration (-Drenderer.duration seconds,
 * default 6), then the transport stops. Every action is logged ("[name] action uri") and recorded.
 */
public class DlnaRenderers {
    static final String DEVICE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

    public final List<Renderer> renderers = new ArrayList<>();
    private final DatagramSocket ssdp;
    private final Set<SocketAddress> searchers = Collections.synchronizedSet(new LinkedHashSet<SocketAddress>());

    /** Starts count renderers, named "Renderer 1", "Renderer 2", ... */
    public DlnaRenderers(int count) throws IOException {
        ssdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", Integer.getInteger("jalnelin.ssdp.port", 0)));
        System.setProperty("jalnelin.ssdp.host", "127.0.0.1");
        System.setProperty("jalnelin.ssdp.port", String.valueOf(ssdp.getLocalPort()));
        Thread thread = new Thread(this::listen, "ssdp-renderers");
        thread.setDaemon(true);
        thread.start();
        for (int i = 1; i <= count; i++) {
            renderers.add(new Renderer("Renderer " + i, "uuid:jalnelin-renderer-" + i));
        }
    }

    /** Starts -Drenderers renderers, or none (null) when it is not set. */
    public static DlnaRenderers fromProperty() throws IOException {
        int count = Integer.getInteger("renderers", 0);
        return count > 0 ? new DlnaRenderers(count) : null;
    }

    public void stopAll() {
        for (Renderer renderer : renderers) renderer.stop();
        ssdp.close();
    }

    private void listen() {
        byte[] buf = new byte[8192];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                ssdp.receive(packet);
                String text = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!text.startsWith("M-SEARCH")) continue;
                searchers.add(packet.getSocketAddress());
                // Every running renderer answers every M-SEARCH and echoes the request's ST back
                // even when it names some other device or service type, whereas a UPnP device
                // answers only the search targets it matches.
                Matcher st = Pattern.compile("(?im)^ST:\\s*(.*?)\\s*$").matcher(text);
                String target = st.find() ? st.group(1) : "ssdp:all";
                for (Renderer renderer : renderers) {
                    if (renderer.running) send("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: "
                            + renderer.location + "\r\nSERVER: Stand-in/1.0 UPnP/1.0\r\nST: " + target
                            + "\r\nUSN: " + renderer.udn + "::" + DEVICE + "\r\n\r\n", packet.getSocketAddress());
                }
            } catch (IOException e) {
                if (!ssdp.isClosed()) log("ssdp: " + e);
            }
        }
    }

    private void send(String text, SocketAddress to) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ssdp.send(new DatagramPacket(data, data.length, to));
    }

    private void notice(Renderer renderer, boolean alive) {
        String text = "NOTIFY * HTTP/1.1\r\nHOST: 127.0.0.1:" + ssdp.getLocalPort()
                + "\r\nCACHE-CONTROL: max-age=1800\r\n" + (alive ? "LOCATION: " + renderer.location + "\r\n" : "")
                + "NT: " + DEVICE + "\r\nNTS: ssdp:" + (alive ? "alive" : "byebye") + "\r\nUSN: " + renderer.udn
                + "::" + DEVICE + "\r\n\r\n";
        for (SocketAddress to : new ArrayList<>(searchers)) {
            try {
                send(text, to);
            } catch (IOException e) {
                log("notify: " + e);
            }
        }
    }

    static void log(String line) {
        System.out.println("[renderer] " + line);
    }

    /** One renderer: its HTTP server, transport state and the actions it received. */
    public class Renderer {
        public final String name;
        public final String udn;
        public final String location;
        /** "Action uri" per action received, oldest first. */
        public final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
        final HttpServer server;
        final int duration = Integer.getInteger("renderer.duration", 6);
        volatile boolean running = true;
        String uri = "";
        String state = "NO_MEDIA_PRESENT";
        long playStart;

        Renderer(String name, String udn) throws IOException {
            this.name = name;
            this.udn = udn;
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            location = "http://127.0.0.1:" + server.getAddress().getPort() + "/desc.xml";
            server.createContext("/", this::serve);
            server.start();
            log(name + " at " + location);
            notice(this, true);
        }

        /** Says byebye and goes off the network. */
        public void stop() {
            if (!running) return;
            running = false;
            notice(this, false);
            server.stop(0);
            log(name + " stopped");
        }

        private void serve(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type = "text/xml; charset=utf-8";
            if (path.equals("/desc.xml")) {
                body = description().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/icon.png")) {
                body = Files.readAllBytes(new File(System.getProperty("stubs.dir", "stubs"), "data/cast_renderer_icon.png").toPath());
                type = "image/png";
            } else if (path.equals("/AVTransport/control")) {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String soapAction = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPACTION"));
                body = control(soapAction.replaceAll(".*#|\"", ""), request).getBytes(StandardCharsets.UTF_8);
            } else {
                body = new byte[0];
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }

        /**
         * Only AVTransport is listed, whereas a UPnP MediaRenderer:1 also has RenderingControl and
         * ConnectionManager, and its SCPDURL and eventSubURL fall to serve's 404 branch, so no
         * service description or eventing is offered.
         */
        private String description() {
            return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                    + "<specVersion><major>1</major><minor>0</minor></specVersion>\n<device>\n"
                    + "<deviceType>" + DEVICE + "</deviceType><friendlyName>" + name + "</friendlyName>\n"
                    + "<manufacturer>Stand-in</manufacturer><modelName>DLNA renderer stand-in</modelName><UDN>" + udn + "</UDN>\n"
                    + "<iconList><icon><mimetype>image/png</mimetype><width>48</width><height>48</height><depth>24</depth>"
                    + "<url>/icon.png</url></icon></iconList>\n"
                    + "<serviceList><service><serviceType>" + AV_TRANSPORT + "</serviceType>"
                    + "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId><SCPDURL>/AVTransport/scpd.xml</SCPDURL>"
                    + "<controlURL>/AVTransport/control</controlURL><eventSubURL>/AVTransport/event</eventSubURL></service></serviceList>\n"
                    + "</device>\n</root>\n";
        }

        private synchronized String control(String action, String request) {
            Map<String, String> out = new LinkedHashMap<>();
            // The transport turns STOPPED only when some action arrives after the duration has
            // passed, not at the moment playback ends as on a real device; position counts whole
            // seconds of wall-clock time since Play.
            long position = "PLAYING".equals(state) ? Math.min(duration, (System.currentTimeMillis() - playStart) / 1000) : 0;
            if ("PLAYING".equals(state) && position >= duration) {
                state = "STOPPED";
                log(name + " finished " + uri);
            }
            // An action not handled below, such as Pause or Seek, still gets an empty success
            // response here, whereas a UPnP device answers an action it lacks with a SOAP fault,
            // error 401 Invalid Action.
            if (action.equals("Stop")) {
                state = "STOPPED";
            } else if (action.equals("SetAVTransportURI")) {
                Matcher m = Pattern.compile("<CurrentURI>(.*?)</CurrentURI>", Pattern.DOTALL).matcher(request);
                uri = m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : "";
                state = "STOPPED";
            } else if (action.equals("Play")) {
                state = "PLAYING";
                playStart = System.currentTimeMillis();
            } else if (action.equals("GetTransportInfo")) {
                out.put("CurrentTransportState", state);
                out.put("CurrentTransportStatus", "OK");
                out.put("CurrentSpeed", "1");
            } else if (action.equals("GetPositionInfo")) {
                String time = String.format("%d:%02d:%02d", position / 3600, position / 60 % 60, position % 60);
                out.put("Track", "1");
                out.put("TrackDuration", String.format("%d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60));
                out.put("TrackMetaData", "");
                out.put("TrackURI", uri);
                out.put("RelTime", time);
                out.put("AbsTime", time);
                out.put("RelCount", String.valueOf(position));
                out.put("AbsCount", String.valueOf(position));
            }
            if (!action.startsWith("Get")) {
                actions.add(action + (action.equals("SetAVTransportURI") ? " " + uri : ""));
                log(name + " " + action + (action.equals("SetAVTransportURI") ? " " + uri : "") + " -> " + state);
            }
            return new SoapBuilder().build(action + "Response", AV_TRANSPORT, out);
        }
    }
}
