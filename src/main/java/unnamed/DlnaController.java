/*
 * Sends UPnP AVTransport SOAP actions over HTTP to one renderer's control url. The cast, stop and
 * transport-poll work all runs on the single "dlna" HandlerThread, so requests reach the renderer
 * one at a time in posting order. Listener callbacks are posted back to the main looper. cast sets
 * polling and schedules a TransportPoller three seconds after Play; stop and release clear that
 * flag. Work posted after release is dropped by the quit looper.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.cydanix.app.NetworkClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** AVTransport SOAP control of one renderer; requests run on its own worker thread. */
public final class DlnaController {
    private static final String SERVICE = "urn:schemas-upnp-org:service:AVTransport:1";

    public final String controlUrl;
    public volatile boolean polling;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler workerHandler;
    private final HandlerThread worker = new HandlerThread("dlna");

    public DlnaController(String controlUrl) {
        this.controlUrl = controlUrl;
        // The thread must be started before getLooper, which returns null for a thread that is not
        // yet alive.
        worker.start();
        workerHandler = new Handler(worker.getLooper());
    }

    /** SetAVTransportURI then Play; then polls until the renderer stops and tells listener, or tells it the cast failed. */
    public void cast(String url, String title, PlaybackStateListener listener) {
        workerHandler.post(() -> {
            try {
                // The DIDL-Lite metadata is escaped twice: its title and url inside metadata(),
                // then the whole document here so it travels as text in the envelope. For a title
                // "A&B", metadata holds "A&amp;B" and the envelope holds "A&amp;amp;B", which the
                // renderer unescapes once to get the DIDL back.
                soap(controlUrl, "SetAVTransportURI", "<CurrentURI>" + escape(url) + "</CurrentURI>"
                        + "<CurrentURIMetaData>" + escape(metadata(url, title)) + "</CurrentURIMetaData>");
                // Play is sent only if SetAVTransportURI got a 2xx answer, because soap throws
                // otherwise and the catch skips the rest.
                soap(controlUrl, "Play", "<Speed>1</Speed>");
                polling = true;
                workerHandler.postDelayed(new TransportPoller(this, listener), 3000L);
            } catch (Exception e) {
                // Either failed action reaches onCastFailed on the main thread; listener may be
                // null, and then nothing is reported.
                if (listener != null) mainHandler.post(() -> listener.onCastFailed(e));
            }
        });
    }

    public void stop() {
        // The flag is cleared at once on the caller's thread, and it is volatile so the worker
        // sees the change.
        polling = false;
        workerHandler.post(() -> {
            try {
                // A failing Stop is dropped without report.
                soap(controlUrl, "Stop", "");
            } catch (Exception ignored) {
            }
        });
    }

    public void release() {
        polling = false;
        // quitSafely still runs messages that are already due, removes delayed ones such as a
        // pending poll, and then ends the thread.
        worker.quitSafely();
    }

    public static String getTransportState(DlnaController controller, String controlUrl) throws Exception {
        String answer = soap(controlUrl, "GetTransportInfo", "");
        Matcher m = Pattern.compile("<CurrentTransportState>([^<]*)</CurrentTransportState>").matcher(answer);
        // Gives the trimmed state text between the tags, or null when the answer has no
        // CurrentTransportState element.
        return m.find() ? m.group(1).trim() : null;
    }

    /**
     * The action name is used both as the body element name and in the SOAPACTION header, and
     * every action targets InstanceID 0.
     */
    private static String soap(String controlUrl, String action, String args) throws Exception {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + action + " xmlns:u=\"" + SERVICE + "\"><InstanceID>0</InstanceID>" + args
                + "</u:" + action + "></s:Body></s:Envelope>";
        Request request = new Request.Builder().url(controlUrl)
                .header("SOAPACTION", "\"" + SERVICE + "#" + action + "\"")
                .post(RequestBody.create(body, MediaType.get("text/xml; charset=utf-8")))
                .build();
        try (Response response = NetworkClient.get().newCall(request).execute()) {
            String answer = response.body().string();
            // On a non-2xx status the exception message is "<action>: HTTP <code>", for example
            // "SetAVTransportURI: HTTP 503", which CastTest expects to see in the player.
            if (!response.isSuccessful()) throw new java.io.IOException(action + ": HTTP " + response.code());
            return answer;
        }
    }

    private static String metadata(String url, String title) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"0\" parentID=\"-1\" restricted=\"1\"><dc:title>" + escape(title) + "</dc:title>"
                + "<upnp:class>object.item.videoItem</upnp:class>"
                + "<res protocolInfo=\"http-get:*:application/vnd.apple.mpegurl:*\">" + escape(url) + "</res>"
                + "</item></DIDL-Lite>";
    }

    private static String escape(String s) {
        // null becomes "". The ampersand is replaced first so the ampersands of the entities added
        // after it are not escaped again.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
