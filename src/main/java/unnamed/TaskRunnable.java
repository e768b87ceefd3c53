/*
 * A single Runnable carries a kind code, a target and an argument, and run() dispatches on the
 * kind to one of many unrelated jobs. These include forwarding audio, media source and download
 * events, and calling activity helpers. Others poll a DLNA renderer's transport state, serve one
 * HTTP request for an HLS relay, or download an image into caches. Each case casts target and
 * argument to the types it expects, so the creator must pair them correctly with the kind. Kind
 * values without a case, such as 0, 2 or 5, make run() return without doing anything.
 */
package unnamed;

import android.graphics.Bitmap;
import android.location.Location;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.media3.exoplayer.CodecParameters;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import com.cydanix.app.DetailActivity;
import com.cydanix.app.MainActivity;
import com.cydanix.app.NetworkClient;
import com.cydanix.app.VideoItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                EventHandler handler = (EventHandler) this.target;
                handler.handle((EventData) this.argument);
                return;
            case 3:
                ((AudioRendererEventListener.EventDispatcher) this.target).audioCodecParametersChanged((CodecParameters) this.argument);
                return;
            case 4:
                ((AudioRendererEventListener.EventDispatcher) this.target).decoderReleased((String) this.argument);
                return;
            case 6:
                // Kinds 6 to 8 forward a load-by-id request, a loaded item or a load failure to
                // the detail screen's static helpers.
                DetailActivity.forwardLoadById((DetailActivity) this.target, (String) this.argument);
                return;
            case 7:
                DetailActivity.forwardLoadSucceeded((DetailActivity) this.target, (VideoItem) this.argument);
                return;
            case 8:
                DetailActivity.forwardLoadFailed((DetailActivity) this.target, (Exception) this.argument);
                return;
            case 9: {
                final TransportPoller poller = (TransportPoller) this.target;
                final PlaybackStateListener listener = (PlaybackStateListener) this.argument;
                // Runs only while the controller's polling flag is set. Once it is cleared, this
                // poller returns without rescheduling and the loop ends.
                if (poller.controller.polling) {
                    try {
                        DlnaController dlnaController = poller.controller;
                        // Exceptions from this query are swallowed below, so a failed query counts
                        // as not stopped and polling continues.
                        String state = DlnaController.getTransportState(dlnaController, dlnaController.controlUrl);
                        // A stopped or empty renderer clears the flag and notifies the listener
                        // through the main handler. Any other state string keeps polling.
                        if ("STOPPED".equals(state) || "NO_MEDIA_PRESENT".equals(state)) {
                            poller.controller.polling = false;
                            poller.controller.mainHandler.post(new ListenerRunnable(listener, 0));
                            return;
                        }
                    } catch (Exception ignored) {
                    }
                    // The flag is checked again after the query, so clearing it while the query
                    // was in flight prevents the 3-second repost.
                    if (poller.controller.polling) {
                        poller.controller.workerHandler.postDelayed(poller, 3000L);
                        return;
                    }
                    return;
                }
                return;
            }
            case 10:
                ListDispatcher.dispatch((ListTarget) this.target, (List) this.argument);
                return;
            // Reports preparation of the helper held in target to the callback held in argument,
            // passing false as the second value.
            case 12:
                ((DownloadHelper.Callback) this.argument).onPrepared((DownloadHelper) this.target, false);
                return;
            case 16: {
                Socket socket = (Socket) this.argument;
                HlsRelayServer hlsRelayServer = (HlsRelayServer) this.target;
                try {
                    // A 30-second read timeout stops a silent client from blocking this handler
                    // indefinitely. The resulting exception is caught below and closes the socket.
                    socket.setSoTimeout(30000);
                    InputStream inputStream = socket.getInputStream();
                    OutputStream outputStream = socket.getOutputStream();

                    // A request line such as "GET /seg/abc HTTP/1.1" splits on spaces into method
                    // "GET" and path "/seg/abc". A null or empty line closes the socket without a
                    // reply.
                    String line = HlsRelayServer.readLine(inputStream);
                    if (line != null && !line.isEmpty()) {
                        String[] split = line.split(" ");
                        // Fewer than two tokens means there is no path, so the connection is
                        // dropped without a response.
                        if (split.length < 2) {
                            socket.close();
                            return;
                        }

                        String method = split[0];
                        String path = split[1];

                        // Skip the remaining request headers
                        while (!HlsRelayServer.readLine(inputStream).isEmpty()) {
                        }

                        if ("GET".equals(method)) {
                            // The path after the six-character prefix is URL-safe Base64 without
                            // line wrapping. It is decoded and read as UTF-8 text, and writeM3u8
                            // receives that text.
                            if (path.startsWith("/m3u8/")) {
                                String substring = path.substring(6);
                                hlsRelayServer.writeM3u8(outputStream, new String(Base64.decode(substring, Base64.URL_SAFE | Base64.NO_WRAP), "UTF-8"));
                            } else {
                                // Same scheme with the five-character "/seg/" prefix; writeSegment
                                // receives the decoded text.
                                if (path.startsWith("/seg/")) {
                                    String substring = path.substring(5);
                                    hlsRelayServer.writeSegment(outputStream, new String(Base64.decode(substring, Base64.URL_SAFE | Base64.NO_WRAP), "UTF-8"));
                                } else {
                                    // Unknown paths get a 404 whose plain-text body length is
                                    // taken from its UTF-8 bytes before the header is written.
                                    byte[] bytes = "Not Found".getBytes("UTF-8");
                                    HlsRelayServer.writeResponse(outputStream, 404, "text/plain", bytes.length);
                                    outputStream.write(bytes);
                                }
                            }
                        } else {
                            // Methods other than GET get the same 404 reply.
                            byte[] bytes = "Not Found".getBytes("UTF-8");
                            HlsRelayServer.writeResponse(outputStream, 404, "text/plain", bytes.length);
                            outputStream.write(bytes);
                        }
                        // Flushing before close makes sure buffered reply bytes are sent.
                        outputStream.flush();
                        socket.close();
                    } else {
                        socket.close();
                    }
                } catch (Exception e) {
                    // Any failure, including a read timeout or malformed Base64, just closes the
                    // socket, and close errors are ignored too.
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            case 17: {
                String url = (String) this.target;
                ImageView imageView = (ImageView) this.argument;
                Response response = null;
                try {
                    Request.Builder builder = new Request.Builder();
                    builder.url(url);
                    // Synchronous call on the shared client; it blocks the running thread until
                    // the response arrives or fails.
                    response = NetworkClient.get().newCall(builder.build()).execute();

                    // Non-success status codes skip decoding, so the image view is left unchanged.
                    if (response.isSuccessful()) {
                        InputStream input = response.body().source().inputStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Reads at most 8192 bytes at a time until read returns -1, so a
                        // 20000-byte body needs at least three reads (8192, 8192, 3616).
                        byte[] buffer = new byte[8192];
                        while (true) {
                            int read = input.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            byteArrayOutputStream.write(buffer, 0, read);
                        }
                        input.close();

                        Bitmap bitmap = ImageLoader.decodeBitmap(byteArrayOutputStream.toByteArray());
                        // When decodeBitmap returns null, nothing is cached or shown.
                        if (bitmap != null) {
                            // The bitmap is stored in memory and on disk under its URL before the
                            // view update is posted to the main handler.
                            ImageLoader.memoryCache.put(url, bitmap);
                            ImageLoader.saveToDisk(url, bitmap);
                            ImageLoader.mainHandler.post(new ShowBitmapTask(url, imageView, bitmap, 8));
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    // The response is closed in finally whether the download succeeded, threw, or
                    // returned a non-success code; close errors are swallowed.
                    if (response != null) {
                        try {
                            response.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return;
            }
            case 18:
                ((Consumer) this.target).accept((Location) this.argument);
                return;
            case 19:
                // Kinds 19 to 21 hand the target main screen, plus the progress bar, text view or
                // video list, to its static helpers.
                MainActivity.loadGbookPage((MainActivity) this.target, (ProgressBar) this.argument);
                return;
            case 20:
                MainActivity.updateTextView((MainActivity) this.target, (TextView) this.argument);
                return;
            case 21:
                MainActivity.appendVideos((MainActivity) this.target, (ArrayList) this.argument);
                return;
            case 28:
                ((androidx.media3.common.util.Consumer) this.target).accept((MediaSourceEventListener) this.argument);
                return;
        }
    }
}
