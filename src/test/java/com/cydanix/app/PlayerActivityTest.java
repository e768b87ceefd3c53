/*
 * Starts PlayerActivity with the extras that intent builds, on the catalogue server's 12 s stream.
 * The tests check the play state, the history list, saved positions, seeking from the progress
 * bar, and moving on at the end of an episode. The episode list holds one "lzm3u8" entry and two
 * with an empty flag. Starting at index 1 therefore tests that the end of an episode goes on only
 * within that empty-flag source. ready waits until the player is both READY and playing.
 */
package com.cydanix.app;

import static com.cydanix.app.StubServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.cydanix.app2.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** PlayerActivity started with DetailActivity's extras on the stub server's 12 s stream. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private String stream;

    @Before
    public void setUp() throws Exception {
        stream = StubServers.catalogue() + "/media/index.m3u8";
    }

    /** As DetailActivity.play gives them: a source with no flag is "ffm3u8" in the extra only. */
    private Intent intent(int episodeIndex) throws Exception {
        // Index 0 belongs to the "lzm3u8" source, and indexes 1 and 2 to the source with no flag.
        JSONArray eps = new JSONArray();
        for (String[] e : new String[][]{{"第1集", "lzm3u8"}, {"第1集", ""}, {"第2集", ""}}) {
            eps.put(new JSONObject().put("name", e[0]).put("url", stream).put("flag", e[1]));
        }
        // episodeIndex and inSourceEpisodeNum get the same value. For index 1 that is episode 1 of
        // the flagless source, and index 2 is its episode 2.
        return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("url", stream).putExtra("flag", "ffm3u8").putExtra("title", "远方行动")
                .putExtra("episode", eps.getJSONObject(episodeIndex).getString("name")).putExtra("vid", "20")
                .putExtra("pic", "p.png").putExtra("episodeIndex", episodeIndex)
                .putExtra("inSourceEpisodeNum", episodeIndex).putExtra("episodes", eps.toString());
    }

    private static ExoPlayer ready(PlayerActivity a) throws Exception {
        waitFor(() -> PlayerActivity.getPlayer(a).getPlaybackState() == Player.STATE_READY
                && PlayerActivity.getPlayer(a).isPlaying());
        return PlayerActivity.getPlayer(a);
    }

    @Test
    public void playsShowsPauseAndRecordsHistory() throws Exception {
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, intent(1)).setup().get();
        ready(a);
        // While playing, the play/pause button shows the pause drawable.
        assertEquals(R.drawable.ic_pause, shadowOf(PlayerActivity.getPlayPauseBtn(a).getDrawable()).getCreatedFromResId());
        // The history list gains the title once playback has started.
        waitFor(() -> a.getSharedPreferences("history", 0).getString(MainActivity.HISTORY_KEY, "").contains("远方行动"));
        // At least one file under the cache's video/m3u8 folder shows the stream was cached while
        // playing.
        assertTrue(new java.io.File(a.getCacheDir(), "video/m3u8").list().length > 0);
        // The controls are the progress bar's parent; they hide after a while, and a click on the
        // content's first child shows them again.
        View controls = (View) StubServers.byType(a.findViewById(android.R.id.content), ProgressBarView.class).getParent();
        waitFor(() -> controls.getVisibility() == View.GONE);
        ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void positionIsRestoredKeptWhenLeftBeforeReadySavedOnLeavingUnlessTurnedOff() throws Exception {
        SharedPreferences history = RuntimeEnvironment.getApplication().getSharedPreferences("history", 0);
        // A saved position of 4000 ms for vid 20, episode index 1.
        history.edit().putLong("20|ep1|pos", 4000).commit();
        // Leaving before the player is ready must not overwrite the saved 4000.
        Robolectric.buildActivity(PlayerActivity.class, intent(1)).setup().pause().stop().destroy();
        assertEquals(4000, history.getLong("20|ep1|pos", 0));
        ActivityController<PlayerActivity> first = Robolectric.buildActivity(PlayerActivity.class, intent(1)).setup();
        ExoPlayer player = ready(first.get());
        // The next start resumes at 4000 or later. Leaving after 5000 then saves the newer
        // position.
        assertTrue(player.getCurrentPosition() >= 4000);
        waitFor(() -> player.getCurrentPosition() > 5000);
        first.pause().stop().destroy();
        assertTrue(history.getLong("20|ep1|pos", 0) > 5000);

        // With position_history_on false, a new start ignores the saved value and begins under
        // 2000 ms.
        first.get().getSharedPreferences("player_settings", 0).edit().putBoolean("position_history_on", false).commit();
        PlayerActivity third = Robolectric.buildActivity(PlayerActivity.class, intent(1)).setup().get();
        assertTrue(ready(third).getCurrentPosition() < 2000);
    }

    @Test
    public void touchOnProgressBarSeeks() throws Exception {
        // visible gives the bar a width, so the touch below maps to a real fraction.
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, intent(1)).setup().visible().get();
        ExoPlayer player = ready(a);
        ProgressBarView bar = StubServers.byType(a.findViewById(android.R.id.content), ProgressBarView.class);
        long now = SystemClock.uptimeMillis();
        // 75% of the width, less the bar's insets, lands past 7000 of the 12000 ms stream.
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.75f, 5, 0));
        assertTrue(player.getCurrentPosition() > 7000);
    }

    @Test
    public void endOfEpisodeStartsTheNextOfTheSameSourceOnlyAndCentrePlayRestartsTheLast() throws Exception {
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, intent(1)).setup().get();
        ExoPlayer player = ready(a);
        // Seeking to 11500 of 12000 ms ends episode index 1, so index 2, number 2 of the same
        // source, starts.
        player.seekTo(11500);
        waitFor(() -> PlayerActivity.getEpisodeIndex(a) == 2);
        assertEquals(2, PlayerActivity.getInSourceEpisodeNum(a));
        // Index 2 is the last of its source, so its end stops playback and does not move to index
        // 0 of the other source.
        ready(a).seekTo(11500);
        waitFor(() -> player.getPlaybackState() == Player.STATE_ENDED);
        assertEquals(2, PlayerActivity.getEpisodeIndex(a));
        assertFalse(player.isPlaying());
        PlayerActivity.getCenterPlayBtn(a).performClick();
        // The centre play button restarts that last episode near its start.
        assertTrue(ready(a).getCurrentPosition() < 5000);
    }
}
