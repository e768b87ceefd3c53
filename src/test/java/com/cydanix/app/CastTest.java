package com.cydanix.app;

import static com.cydanix.app.StubServers.find;
import static com.cydanix.app.StubServers.rendererLines;
import static com.cydanix.app.StubServers.texts;
import static com.cydanix.app.StubServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.DlnaDevice;
import unnamed.DlnaScanner;
import unnamed.HlsRelayServer;

/** DLNA casting against stubs/server/DlnaRenderer.java on this machine. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private String stream;

    @Before
    public void setUp() throws Exception {
        stream = StubServers.catalogue() + "/media/index.m3u8";
        StubServers.renderer();
    }

    @Test
    public void scanFindsTheRenderer() throws Exception {
        List<DlnaDevice> found = new ArrayList<>();
        new DlnaScanner().start(found::add);
        waitFor(() -> !found.isEmpty());
        assertEquals("Stub TV", found.get(0).name);
        assertTrue(found.get(0).renderer);
        assertTrue(found.get(0).controlUrl.endsWith("/AVTransport/control"));
    }

    @Test
    public void castFromThePlayerStreamsTheEpisodeThroughTheRelayAndReportsTheStop() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("url", stream).putExtra("title", "T").putExtra("vid", "12");
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, i).setup().visible().get();
        View content = a.findViewById(android.R.id.content);
        find(content, "投屏").performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Stub TV", list.getAdapter().getItem(0));
        int mark = rendererLines.size();
        list.performItemClick(null, 0, 0);
        waitFor(() -> texts(content).contains("投屏已结束"));
        List<String> seen = rendererLines.subList(mark, rendererLines.size());
        assertTrue(seen.stream().anyMatch(l -> l.startsWith("PLAY http://127.0.0.1:") && l.contains("/m3u8/")));
        assertEquals(6, seen.stream().filter(l -> l.startsWith("SEGMENT") && l.contains("/seg/")).count());
        assertTrue(seen.contains("DONE 6 segments"));
    }

    private static int get(String url, StringBuilder body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int code = c.getResponseCode();
        try (InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream()) {
            body.append(new String(in.readAllBytes(), "UTF-8"));
        }
        return code;
    }

    @Test
    public void relayRewritesSegmentsToSegUrlsAndRefusesOtherPaths() throws Exception {
        HlsRelayServer relay = new HlsRelayServer();
        relay.start();
        String url = relay.relayUrl(stream);
        StringBuilder playlist = new StringBuilder();
        assertEquals(200, get(url, playlist));
        String base = url.substring(0, url.indexOf("/m3u8/"));
        String segLine = playlist.toString().split("\n")[5];
        assertTrue(segLine.startsWith(base + "/seg/"));
        String target = new String(Base64.decode(segLine.substring(base.length() + 5), 10), "UTF-8");
        assertEquals(stream.replace("index.m3u8", "seg0.ts"), target);
        assertEquals(404, get(base + "/other", new StringBuilder()));
        relay.stop();
    }

    @Test
    public void routeProviderPublishesTheRendererAndPlaysOnIt() throws Exception {
        MediaRouteProvider provider = Robolectric.setupService(CastRouteProviderService.class).onCreateMediaRouteProvider();
        provider.setDiscoveryRequest(new MediaRouteDiscoveryRequest(new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build(), true));
        waitFor(() -> provider.getDescriptor() != null && !provider.getDescriptor().getRoutes().isEmpty());
        MediaRouteDescriptor route = provider.getDescriptor().getRoutes().get(0);
        assertEquals("Stub TV", route.getName());
        int mark = rendererLines.size();
        Intent play = new Intent(MediaControlIntent.ACTION_PLAY, Uri.parse(stream));
        assertTrue(provider.onCreateRouteController(route.getId()).onControlRequest(play, null));
        waitFor(() -> rendererLines.subList(mark, rendererLines.size()).contains("PLAY " + stream));
    }
}
