/*
 * Serves an HLS stream to a renderer through this device. start binds a free port and hands each
 * accepted socket to the pool from a daemon thread. relayUrl wraps a playlist url in the relay's
 * /m3u8/ path. writeM3u8 rewrites every url line so each later request of the renderer comes back
 * to the relay, while writeSegment passes segment bytes through whole. base, set by start, is
 * shared by relayUrl and writeM3u8, so start must run first.
 */
package unnamed;

import android.util.Base64;

import com.cydanix.app.GlobalExecutors;
import com.cydanix.app.NetworkClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Collections;

/**
 * Local HTTP relay that a renderer reads an episode through: /m3u8/<b64 url> answers the playlist
 * with every entry rewritten to an absolute relay url, /seg/<b64 url> the segment's bytes
 * (TaskRunnable 16 serves each connection). Its host is this device's LAN address, or the system
 * property app.relay.host where that is set.
 */
public final class HlsRelayServer {
    private ServerSocket serverSocket;
    private String base;

    public synchronized void start() throws IOException {
        // A second start while running is a no-op.
        if (serverSocket != null) return;
        // Port 0 lets the system pick a free port, which then goes into base.
        serverSocket = new ServerSocket(0);
        base = "http://" + hostAddress() + ":" + serverSocket.getLocalPort();
        // The thread holds this socket rather than the field, so once stop closes it and nulls the
        // field, the loop still sees it closed and ends.
        ServerSocket ss = serverSocket;
        Thread acceptor = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    GlobalExecutors.submit(new TaskRunnable(16, this, ss.accept()));
                } catch (IOException e) {
                    // accept throws once the socket is closed, and that ends the thread.
                    return;
                }
            }
        }, "hls-relay");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        // Nulled so that a later start binds a new socket.
        serverSocket = null;
    }

    /** The relay url of a playlist. */
    public String relayUrl(String m3u8Url) {
        return base + "/m3u8/" + encode(m3u8Url);
    }

    private static String encode(String url) {
        try {
            // URL_SAFE uses - and _ in place of + and /, and NO_WRAP adds no line breaks, so the
            // encoded url fits in one path segment.
            return Base64.encodeToString(url.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hostAddress() throws IOException {
        String configured = System.getProperty("app.relay.host");
        // A set property wins over interface lookup, whatever value it holds.
        if (configured != null) return configured;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp() || ni.isLoopback()) continue;
            for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                if (addr instanceof Inet4Address && addr.isSiteLocalAddress()) return addr.getHostAddress();
            }
        }
        return "127.0.0.1";
    }

    /** One CRLF- or LF-ended line without its ending; "" at the end of the stream. */
    public static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        // Reads byte by byte and casts each byte to a char, so only ASCII text comes through
        // intact.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    public static void writeResponse(OutputStream out, int code, String contentType, int length) throws IOException {
        // Only 200 and 404 get their own phrase; any other code is sent as "Error".
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Error";
        String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + contentType
                + "\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
    }

    public void writeM3u8(OutputStream out, String url) throws IOException {
        String playlist = new String(NetworkClient.fetch(url), "UTF-8");
        URI baseUri = URI.create(url);
        StringBuilder sb = new StringBuilder();
        // Lines are split on LF or CRLF and always written back with LF.
        for (String line : playlist.split("\r?\n")) {
            String t = line.trim();
            if (!t.isEmpty() && !t.startsWith("#")) {
                String absolute = baseUri.resolve(t).toString();
                // Any absolute url containing .m3u8 is relayed as a playlist so it is rewritten
                // too; everything else is relayed as a segment.
                boolean nested = absolute.contains(".m3u8");
                line = base + (nested ? "/m3u8/" : "/seg/") + encode(absolute);
            }
            sb.append(line).append('\n');
        }
        // Content-Length counts the UTF-8 bytes, not the characters.
        byte[] bytes = sb.toString().getBytes("UTF-8");
        writeResponse(out, 200, "application/vnd.apple.mpegurl", bytes.length);
        out.write(bytes);
    }

    public void writeSegment(OutputStream out, String url) throws IOException {
        // The whole segment is buffered first, because its length must be known before the header
        // is written.
        byte[] bytes = NetworkClient.fetch(url);
        writeResponse(out, 200, "video/mp2t", bytes.length);
        out.write(bytes);
    }
}
