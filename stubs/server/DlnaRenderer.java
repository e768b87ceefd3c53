// Stand-in for a DLNA TV (a UPnP MediaRenderer), a device that can't be had here. On this machine
// only: it answers SSDP M-SEARCH on a UDP port of 127.0.0.1 with the LOCATION of its description,
// and handles the AVTransport SOAP actions SetAVTransportURI, Play, Stop and GetTransportInfo. On
// Play it reads the url as a TV would, the playlist and then every segment it lists (nested
// playlists too); when it has read them all its state becomes STOPPED. It prints what it does.
// Given an HTTP status as well, it is a TV that refuses: it answers every action but
// GetTransportInfo with that status.
// Run: java stubs/server/DlnaRenderer.java SSDP_PORT [STATUS]   (0 picks free ports; the ports are printed)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DlnaRenderer {
    static final String TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    static final String SERVICE = "urn:schemas-upnp-org:service:AVTransport:1";
    static volatile String state = "NO_MEDIA_PRESENT";
    static volatile String uri;
    static volatile Thread player;
    static int refuse;

    public static void main(String[] args) throws Exception {
        refuse = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int httpPort = http.getAddress().getPort();
        http.createContext("/description.xml", ex -> send(ex, 200, ("<?xml version=\"1.0\"?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device><deviceType>" + TYPE + "</deviceType>"
                + "<friendlyName>Stub TV</friendlyName><UDN>uuid:stub-tv</UDN><serviceList><service>"
                + "<serviceType>" + SERVICE + "</serviceType><serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>"
                + "<controlURL>/AVTransport/control</controlURL><SCPDURL>/AVTransport/scpd.xml</SCPDURL>"
                + "</service></serviceList></device></root>")));
        http.createContext("/AVTransport/control", DlnaRenderer::control);
        http.start();

        DatagramSocket ssdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])));
        System.out.println("DlnaRenderer ssdp " + ssdp.getLocalPort() + " http " + httpPort);
        byte[] buf = new byte[2048];
        // Answers only unicast M-SEARCH on 127.0.0.1. It never joins the SSDP multicast group or
        // sends the NOTIFY announcements a real device makes.
        while (true) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            ssdp.receive(in);
            String msg = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
            if (!msg.startsWith("M-SEARCH") || !(msg.contains(TYPE) || msg.contains("ssdp:all"))) continue;
            String answer = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                    + "LOCATION: http://127.0.0.1:" + httpPort + "/description.xml\r\n"
                    + "SERVER: StubRenderer/1.0 UPnP/1.0\r\nST: " + TYPE + "\r\nUSN: uuid:stub-tv::" + TYPE + "\r\n\r\n";
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ssdp.send(new DatagramPacket(out, out.length, in.getAddress(), in.getPort()));
            System.out.println("SEARCH answered");
        }
    }

    static void control(HttpExchange ex) throws IOException {
        String action = ex.getRequestHeaders().getFirst("SOAPACTION");
        action = action == null ? "" : action.replace("\"", "").replaceAll(".*#", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String result = "";
        // A UPnP device reports action errors as a SOAP Fault holding a UPnPError element. This
        // stub sends a bare <error> body, here and for unknown actions.
        if (refuse != 0 && !action.equals("GetTransportInfo")) {
            System.out.println("REFUSED " + action);
            send(ex, refuse, "<error>refused</error>");
            return;
        }
        switch (action) {
            case "SetAVTransportURI":
                // InstanceID and CurrentURIMetaData are ignored, and only CurrentURI is kept.
                uri = unescape(tag(body, "CurrentURI"));
                state = "STOPPED";
                System.out.println("URI " + uri);
                break;
            case "Play":
                state = "PLAYING";
                System.out.println("PLAY " + uri);
                String target = uri;
                player = new Thread(() -> play(target));
                player.start();
                break;
            // A TV stops reading on Stop. Here the player thread keeps fetching segments, and only
            // state changes.
            case "Stop":
                state = "STOPPED";
                System.out.println("STOP");
                break;
            case "GetTransportInfo":
                result = "<CurrentTransportState>" + state + "</CurrentTransportState>"
                        + "<CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
                break;
            default:
                send(ex, 500, "<error>unknown action " + action + "</error>");
                return;
        }
        send(ex, 200, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<u:" + action + "Response xmlns:u=\"" + SERVICE + "\">" + result + "</u:" + action + "Response>"
                + "</s:Body></s:Envelope>");
    }

    /** Reads the playlist and every segment it lists, as a TV would, then stops. */
    static void play(String url) {
        try {
            int segments = read(url);
            System.out.println("DONE " + segments + " segments");
        } catch (Exception e) {
            System.out.println("FAILED " + e);
        }
        if ("PLAYING".equals(state)) state = "STOPPED";
    }

    /**
     * Each segment is read as fast as the server gives it, not at the playback rate a TV would
     * use.
     */
    static int read(String url) throws IOException {
        String playlist = new String(fetch(url), StandardCharsets.UTF_8);
        System.out.println("PLAYLIST " + url);
        int count = 0;
        for (String line : playlist.split("\r?\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String next = URI.create(url).resolve(line).toString();
            if (next.contains(".m3u8") || next.contains("/m3u8/")) {
                count += read(next);
            } else {
                System.out.println("SEGMENT " + next + " " + fetch(next).length);
                count++;
            }
        }
        return count;
    }

    static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
