/*
 * Robolectric tests of DLNA casting against stub servers on this machine; setUp starts a catalogue
 * that serves an HLS stream, and a stub renderer. The player test first casts to a renderer
 * reached by repointing app.ssdp.port, expecting a 503 refusal, then casts to the regular one.
 * Through rendererLines it checks that the playlist and six segments went through the relay and
 * that STOP arrives when the activity is destroyed. The other tests check the relay's 404 for
 * foreign paths and that the media route provider lists the renderer and plays on it.
 */
package com.cydanix.app;

import static com.cydanix.app.StubServers.find;
import static com.cydanix.app.StubServers.rendererLines;
import static com.cydanix.app.StubServers.texts;
import static com.cydanix.app.StubServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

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

    /**
     * Opens the cast dialog through the button found by its label, waits until the scan lists
     * exactly one device, checks its name and returns the list.
     */
    private static ListView castDialog(View content) throws Exception {
        find(content, "投屏").performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The scan and the description fetch run on other threads, so the test polls instead of
        // asserting at once.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Stub TV", list.getAdapter().getItem(0));
        return list;
    }

    @Test
    public void castFromThePlayerReportsARefusalStreamsThroughTheRelayAndStopsTheTvOnLeaving() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("url", stream).putExtra("title", "T").putExtra("vid", "12");
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, i).setup().visible();
        View content = player.get().findViewById(android.R.id.content);
        String port = System.getProperty("app.ssdp.port");
        // Points the SSDP search at the port returned for the refusing stub, so the next scan
        // finds only that renderer.
        System.setProperty("app.ssdp.port", StubServers.startRenderer("0", "503"));
        castDialog(content).performItemClick(null, 0, 0);
        // The player shows the soap error text, which holds the action name and the HTTP code.
        waitFor(() -> texts(content).contains("投屏失败: SetAVTransportURI: HTTP 503"));
        // Restores the regular port so the second scan finds the normal renderer.
        System.setProperty("app.ssdp.port", port);

        ListView list = castDialog(content);
        // The scanner's log lines confirm the renderer flag and an absolute control url resolved
        // from the description.
        assertTrue(ShadowLog.getLogsForTag("DlnaScanner").stream().anyMatch(l -> l.msg.contains("renderer=true")
                && l.msg.contains("controlUrl=http://127.0.0.1:") && l.msg.contains("/AVTransport/control")));
        // Only renderer lines logged after this mark belong to this cast.
        int mark = rendererLines.size();
        list.performItemClick(null, 0, 0);
        waitFor(() -> texts(content).contains("投屏已结束"));
        List<String> seen = rendererLines.subList(mark, rendererLines.size());
        assertTrue(seen.stream().anyMatch(l -> l.startsWith("PLAY http://127.0.0.1:") && l.contains("/m3u8/")));
        // Exactly six segment requests, each through the relay's /seg/ path.
        assertEquals(6, seen.stream().filter(l -> l.startsWith("SEGMENT") && l.contains("/seg/")).count());
        assertTrue(seen.contains("DONE 6 segments"));
        // Leaving the player must send Stop to the renderer.
        player.pause().stop().destroy();
        waitFor(() -> rendererLines.subList(mark, rendererLines.size()).contains("STOP"));
    }

    @Test
    public void relayRefusesPathsOtherThanItsOwn() throws Exception {
        HlsRelayServer relay = new HlsRelayServer();
        relay.start();
        String url = relay.relayUrl(stream);
        // The relay's base url with a path other than /m3u8/ or /seg/ must get a 404.
        HttpURLConnection c = (HttpURLConnection) new URL(url.substring(0, url.indexOf("/m3u8/")) + "/other").openConnection();
        assertEquals(404, c.getResponseCode());
        relay.stop();
    }

    @Test
    public void routeProviderPublishesTheRendererAndPlaysOnIt() throws Exception {
        MediaRouteProvider provider = Robolectric.setupService(CastRouteProviderService.class).onCreateMediaRouteProvider();
        // Asks for remote-playback routes with an active scan.
        provider.setDiscoveryRequest(new MediaRouteDiscoveryRequest(new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build(), true));
        waitFor(() -> provider.getDescriptor() != null && !provider.getDescriptor().getRoutes().isEmpty());
        MediaRouteDescriptor route = provider.getDescriptor().getRoutes().get(0);
        assertEquals("Stub TV", route.getName());
        int mark = rendererLines.size();
        Intent play = new Intent(MediaControlIntent.ACTION_PLAY, Uri.parse(stream));
        assertTrue(provider.onCreateRouteController(route.getId()).onControlRequest(play, null));
        // Here the renderer is handed the stream url itself, not a relay url.
        waitFor(() -> rendererLines.subList(mark, rendererLines.size()).contains("PLAY " + stream));
    }
}
