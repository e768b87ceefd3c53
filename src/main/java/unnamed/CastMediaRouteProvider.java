/*
 * Discovery starts one DlnaScanner when the first valid request arrives and stops it when the
 * request is withdrawn. Each usable renderer is stored under its location, and the whole route
 * list is republished. That location is the route id, so onCreateRouteController finds the device
 * by it and builds a DlnaController the first time a play request arrives.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Publishes the renderers that DlnaScanner finds as remote-playback routes while discovery is
 * requested; a play request on a route casts its uri to that renderer with DlnaController.
 */
public final class CastMediaRouteProvider extends MediaRouteProvider {
    /**
     * Keyed by location: a renderer reported twice replaces its entry instead of adding a second
     * route, and discovery order is kept.
     */
    private final Map<String, DlnaDevice> devices = new LinkedHashMap<>();
    private DlnaScanner scanner;

    public CastMediaRouteProvider(Context context) {
        super(context);
    }

    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        if (request != null && request.isValid()) {
            if (scanner == null) {
                scanner = new DlnaScanner();
                scanner.start(this::onDeviceFound);
            }
        } else if (scanner != null) {
            scanner.stop();
            scanner = null;
        }
    }

    private void onDeviceFound(DlnaDevice device) {
        // Only renderers with a control URL can receive casts.
        if (device.controlUrl == null) return;
        devices.put(device.location, device);
        // Routes accept only remote-playback ACTION_PLAY requests with http or https data.
        IntentFilter filter = new IntentFilter();
        filter.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        filter.addAction(MediaControlIntent.ACTION_PLAY);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        MediaRouteProviderDescriptor.Builder builder = new MediaRouteProviderDescriptor.Builder();
        // setDescriptor replaces the whole descriptor, so every known device is added again each
        // time.
        for (DlnaDevice d : devices.values()) {
            builder.addRoute(new MediaRouteDescriptor.Builder(d.location, d.name)
                    .addControlFilter(filter)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setEnabled(true)
                    .build());
        }
        setDescriptor(builder.build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        DlnaDevice device = devices.get(routeId);
        // An unknown route id gets no controller.
        return device == null ? null : new RouteController() {
            private DlnaController controller;

            @Override
            public boolean onControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) {
                // Other actions, or a play request without a uri, are refused.
                if (!MediaControlIntent.ACTION_PLAY.equals(intent.getAction()) || intent.getData() == null) {
                    return false;
                }
                // Created once per route controller and reused for later play requests.
                if (controller == null) controller = new DlnaController(device.controlUrl);
                controller.cast(intent.getData().toString(), intent.getStringExtra(Intent.EXTRA_TITLE), null);
                // The callback gets an empty result bundle as soon as cast has been called, with
                // no status listener attached.
                if (callback != null) callback.onResult(new Bundle());
                return true;
            }

            @Override
            public void onRelease() {
                // Releases the controller only if a play request created one.
                if (controller != null) controller.release();
            }
        };
    }
}
