/*
 * Supplies the media router framework with a CastMediaRouteProvider built on this service each
 * time the framework asks for one.
 */
package com.cydanix.app;

import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderService;

import unnamed.CastMediaRouteProvider;

public class CastRouteProviderService extends MediaRouteProviderService {

    @Override
    public final MediaRouteProvider onCreateMediaRouteProvider() {
        return new CastMediaRouteProvider(this);
    }
}
