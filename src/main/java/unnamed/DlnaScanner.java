/*
 * Sends one SSDP M-SEARCH from a pool thread and reads the answers until SCAN_MS has passed,
 * stop() clears running, or a receive times out. Each new LOCATION in a scan becomes a DlnaDevice
 * that starts with its host as the name. The friendly name is cached only when fetchControlUrl
 * reads the description, so applyControlUrl can replace the ip with the name only after that fetch
 * has run for the same location. NAMES is static, so all scanners and threads share it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.cydanix.app.GlobalExecutors;
import com.cydanix.app.NetworkClient;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SSDP search for media renderers. The M-SEARCH goes to the address and port of the system
 * properties app.ssdp.host and app.ssdp.port (the UPnP group 239.255.255.250:1900 by default);
 * answers are read for a few seconds, each new LOCATION becomes a DlnaDevice that DlnaDeviceTask 0
 * describes on a worker thread and kind 1 hands to the callback on this scanner's handler.
 */
public final class DlnaScanner {
    public static final String SEARCH_TARGET = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /**
     * The whole read window in ms, which also bounds each receive timeout.
     */
    public static final int SCAN_MS = 4000;
    /** friendlyName per description url, read by fetchControlUrl for applyControlUrl. */
    private static final Map<String, String> NAMES = new ConcurrentHashMap<>();

    public volatile boolean running;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public void start(DeviceFoundCallback callback) {
        // running is checked only between receives, so after stop() the loop ends once the current
        // receive returns or times out.
        running = true;
        GlobalExecutors.submit(() -> search(callback));
    }

    public void stop() {
        running = false;
    }

    private void search(DeviceFoundCallback callback) {
        String host = System.getProperty("app.ssdp.host", "239.255.255.250");
        int port = Integer.parseInt(System.getProperty("app.ssdp.port", "1900"));
        String msg = "M-SEARCH * HTTP/1.1\r\nHOST: " + host + ":" + port + "\r\n"
                + "MAN: \"ssdp:discover\"\r\nMX: 2\r\nST: " + SEARCH_TARGET + "\r\n\r\n";
        // A device that answers more than once with the same LOCATION is turned into a device only
        // once per scan.
        Set<String> seen = new HashSet<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] out = msg.getBytes("UTF-8");
            socket.send(new DatagramPacket(out, out.length, InetAddress.getByName(host), port));
            long end = System.currentTimeMillis() + SCAN_MS;
            // One 4096-byte buffer is reused for every datagram; each answer is decoded before the
            // next receive overwrites it.
            byte[] buf = new byte[4096];
            while (running && System.currentTimeMillis() < end) {
                // The timeout is the time left, but at least 1 ms, because setSoTimeout(0) would
                // mean wait forever. With 30 ms left it is 30; with 0 ms left it is 1.
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(in);
                } catch (SocketTimeoutException e) {
                    // A timeout means the window has run out with no more answers, so the scan
                    // ends.
                    break;
                }
                String answer = new String(in.getData(), 0, in.getLength(), "UTF-8");
                String location = header(answer, "LOCATION");
                if (location == null || !seen.add(location)) continue;
                DlnaDevice d = new DlnaDevice();
                d.location = location;
                d.ip = URI.create(location).getHost();
                d.name = d.ip;
                String st = header(answer, "ST");
                // Only answers whose ST mentions MediaRenderer are marked as renderers; the others
                // are still described and reported.
                d.renderer = st != null && st.contains("MediaRenderer");
                GlobalExecutors.submit(new DlnaDeviceTask(this, d, callback));
            }
        } catch (Exception ignored) {
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** Reads the device description and gives the AVTransport control url, made absolute. */
    public static String fetchControlUrl(String location) throws Exception {
        String xml = new String(NetworkClient.fetch(location), "UTF-8");
        Matcher name = Pattern.compile("<friendlyName>([^<]*)</friendlyName>").matcher(xml);
        // The name is cached before the service search, so it is stored even when the device has
        // no AVTransport service.
        if (name.find()) NAMES.put(location, name.group(1).trim());
        // With DOTALL the lazy .*? spans line breaks but stops at the first </service>, so each
        // match is one service block.
        Matcher service = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL).matcher(xml);
        while (service.find()) {
            String s = service.group(1);
            if (!s.contains("AVTransport")) continue;
            Matcher control = Pattern.compile("<controlURL>([^<]*)</controlURL>").matcher(s);
            if (control.find()) return URI.create(location).resolve(control.group(1).trim()).toString();
        }
        // null when no service mentions AVTransport or when such a service lacks a controlURL.
        return null;
    }

    public static void applyControlUrl(DlnaDevice device, String controlUrl) {
        device.controlUrl = controlUrl;
        String name = NAMES.get(device.location);
        // Without a cached friendlyName the device keeps its ip as its name.
        if (name != null) device.name = name;
    }
}
