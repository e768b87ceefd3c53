package com.cydanix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.media3.common.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = StubServers.catalogue();
    }

    private Intent intent() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        i.putExtra("url", base + "/media/index.m3u8");
        i.putExtra("flag", "ffm3u8");
        i.putExtra("title", "T");
        i.putExtra("episode", "第1集");
        i.putExtra("vid", "48");
        i.putExtra("episodeIndex", 0);
        i.putExtra("inSourceEpisodeNum", 1);
        return i;
    }

    @Test
    public void reachesReady() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, intent()).setup().get();
        StubServers.waitFor(() -> PlayerActivity.getPlayer(a).getPlaybackState() == Player.STATE_READY);
        StubServers.waitFor(() -> PlayerActivity.getPlayer(a).getPlaybackState() == Player.STATE_ENDED);
        System.out.println("pos " + PlayerActivity.getPlayer(a).getCurrentPosition() + " dur " + PlayerActivity.getPlayer(a).getDuration());
    }
}
