/*
 * Drives MainActivity, SearchActivity and DetailActivity in Robolectric against the catalogue
 * server that StubServers starts. The tests check paging, D-pad walking, dialogs, preferences and
 * the intents each screen starts. Each test builds its activity fresh, and the helpers home, view
 * and press wait for the first page, find views by type and send keys through the window. To make
 * a page request fail, a test stops the server with stopCatalogue. It then restarts it with
 * catalogue on the same port, so the screen's retry reaches the same base address.
 */
package com.cydanix.app;

import static com.cydanix.app.StubServers.find;
import static com.cydanix.app.StubServers.texts;
import static com.cydanix.app.StubServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;

import unnamed.MainActivityClickListener;
import unnamed.MainRecyclerView;

/** Home, its buttons, search, detail and images against the stub catalogue server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        // catalogue returns the address kept in a system property while the process is alive, so
        // only the first test in the JVM starts a server.
        base = StubServers.catalogue();
    }

    /**
     * Depth-first search of the content frame; gives the first view of the type, or null when
     * there is none.
     */
    private static <T> T view(Activity a, Class<T> type) {
        return StubServers.byType(a.findViewById(android.R.id.content), type);
    }

    private MainActivity home() throws Exception {
        // Resolves the launcher intent for the package, so the test also checks that MainActivity
        // is the launch entry and not only that it can be built.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cydanix.app2");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start and resume, and visible attaches the window, so layout, focus
        // and key dispatch work.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        RecyclerView grid = view(a, MainRecyclerView.class);
        // The first page is 20 items, and at least one card must be laid out, because callers read
        // grid.getChildAt(0) at once.
        waitFor(() -> grid.getAdapter().getItemCount() == 20 && grid.getChildCount() > 0);
        return a;
    }

    private static void press(Activity a, int keyCode) {
        // Down and up go through the view root, the same dispatch path a remote key takes. Half a
        // second of looper time then lets focus moves and scrolls finish.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            a.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(action, keyCode));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void homeShowsNewestPagesWalksByRemoteRetriesAFailedPageAndOpensDetail() throws Exception {
        MainActivity a = home();
        MainRecyclerView grid = view(a, MainRecyclerView.class);
        VideoCardAdapter adapter = (VideoCardAdapter) grid.getAdapter();
        // Newest first: page 1 starts at id 48 and page 2 at id 28, so a page holds 20 ids
        // counting down. Page 3 then holds the last 8, giving 20 + 20 + 8 = 48.
        assertEquals("48", adapter.getItem(0).id);
        ImageView poster = grid.getChildAt(0).findViewById(com.cydanix.app2.R.id.iv_thumb);
        // Waits until the poster has been fetched and decoded into a bitmap.
        waitFor(() -> poster.getDrawable() instanceof BitmapDrawable);
        ((ShadowViewRootImpl) Shadow.extract(a.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        // With the server down, the page 2 load set off by reaching the end fails, and the count
        // stays at 20.
        StubServers.stopCatalogue();
        int last = -1;
        for (int presses = 0; presses < 10; presses++) {
            press(a, KeyEvent.KEYCODE_DPAD_DOWN);
            View card = grid.getFocusedChild();
            // Each press must leave a card focused at a position no lower than the last one, so
            // focus never jumps back up.
            if (last >= 0) assertTrue(card != null && grid.getChildAdapterPosition(card) >= last);
            if (card != null) last = grid.getChildAdapterPosition(card);
        }
        // Position 15 or later, with no further scroll downward, means the walk reached the last
        // row of the 20 items.
        assertTrue(last >= 15 && !grid.canScrollVertically(1));
        assertEquals(20, grid.getAdapter().getItemCount());
        // After the restart, one more down press at the end retries the failed page 2, so index 20
        // holds id 28.
        StubServers.catalogue();
        press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> adapter.getItemCount() == 40);
        assertEquals("28", adapter.getItem(20).id);
        // The third page adds 8 items to make 48, and after it the activity reports no more pages.
        MainActivity.loadMoreVideos(a);
        waitFor(() -> adapter.getItemCount() == 48 && !MainActivity.isLoadingMore(a));
        assertFalse(MainActivity.isHasMore(a));

        // This button scrolls the grid back to the top, so position 0 is the first visible item.
        find(a.findViewById(android.R.id.content), "顶部").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((GridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition());
        // A card click starts DetailActivity with the card's id as the "id" extra.
        grid.getChildAt(0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("48", detail.getStringExtra("id"));
        find(a.findViewById(android.R.id.content), "搜索").performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearButtonsEmptyOnlyTheirPrefsAndHistoryOpensDetail() throws Exception {
        MainActivity a = home();
        SharedPreferences history = a.getSharedPreferences("history", 0);
        // Seeds two playback positions under "vid|epN|pos" keys and one history list entry. Each
        // clear action can then be checked to remove only its own keys.
        history.edit().putLong("7|ep0|pos", 5000).putLong("8|ep2|pos", 9000)
                .putString(MainActivity.HISTORY_KEY, "[{\"vid\":\"7\",\"title\":\"雪落纪事\",\"episode\":\"正片\"}]").commit();

        // Listener index 1 shows the history dialog, whose first row holds the seeded title.
        // Picking that row starts an activity with id "7".
        new MainActivityClickListener(a, 1).onClick(null);
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertTrue(list.getAdapter().getItem(0).toString().contains("雪落纪事"));
        list.performItemClick(null, 0, 0);
        assertEquals("7", shadowOf(a).getNextStartedActivity().getStringExtra("id"));

        // Index 4 clears the position keys but keeps the list, and index 2 then removes the list.
        new MainActivityClickListener(a, 4).onClick(null);
        assertFalse(history.contains("7|ep0|pos") || history.contains("8|ep2|pos"));
        assertTrue(history.contains(MainActivity.HISTORY_KEY));
        new MainActivityClickListener(a, 2).onClick(null);
        assertFalse(history.contains(MainActivity.HISTORY_KEY));
    }

    @Test
    public void settingsSwitchesWritePlayerSettings() throws Exception {
        MainActivity a = home();
        // Index 3 opens the settings dialog, where auto-next starts checked. One click writes
        // auto_next false to "player_settings" and leaves position_history_on unwritten.
        new MainActivityClickListener(a, 3).onClick(null);
        Dialog d = ShadowDialog.getLatestDialog();
        Switch autoNext = (Switch) find(d.getWindow().getDecorView(), "自动播放下一集");
        assertTrue(autoNext.isChecked());
        autoNext.performClick();
        assertFalse(a.getSharedPreferences("player_settings", 0).getBoolean("auto_next", true));
        assertFalse(a.getSharedPreferences("player_settings", 0).contains("position_history_on"));
    }

    @Test
    public void guestbookShowsTheServersMessages() throws Exception {
        MainActivity a = home();
        // Index 5 opens the guestbook dialog, whose text appears only after the server's messages
        // arrive.
        new MainActivityClickListener(a, 5).onClick(null);
        Dialog d = ShadowDialog.getLatestDialog();
        waitFor(() -> texts(d.getWindow().getDecorView()).contains("投屏到电视很好用"));
    }

    @Test
    public void searchShowsOnlyMatchesDropsAReplacedSearchAndRetriesAFailedPage() throws Exception {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        RecyclerView grid = view(a, RecyclerView.class);
        EditText input = view(a, EditText.class);
        VideoCardAdapter adapter = (VideoCardAdapter) grid.getAdapter();
        // Typing starts a search after the typing pause, and the server has four matches for this
        // term.
        input.setText("江湖");
        waitFor(() -> adapter.getItemCount() == 4);
        // The blank search starts after the typing pause; the search key replaces it at once.
        input.setText("");
        // 300 ms lets the pause pass, so the blank search is under way before the term is put
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        input.setText("江湖");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The real sleep gives any late answer to the blank search time to arrive. The count
        // staying at 4, all matching, shows that the replaced search's results are dropped.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, adapter.getItemCount());
        for (int i = 0; i < 4; i++) assertTrue(adapter.getItem(i).name.contains("江湖"));

        // A blank query lists the full first page of 20.
        input.setText("");
        waitFor(() -> adapter.getItemCount() == 20);
        StubServers.stopCatalogue();
        grid.smoothScrollToPosition(19);
        waitFor(() -> grid.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !grid.canScrollVertically(1));
        // loadingMore turning false means the failed page 2 request has finished and been handled.
        waitFor(() -> !StubServers.<Boolean>field(a, "loadingMore"));
        StubServers.catalogue();
        // The grid goes to the top and back, so the end is reached again with the server up, which
        // sets off the next load.
        grid.smoothScrollToPosition(0);
        waitFor(() -> grid.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !grid.canScrollVertically(-1));
        grid.smoothScrollToPosition(19);
        waitFor(() -> adapter.getItemCount() > 20);
        assertEquals("28", adapter.getItem(20).id); // the failed page 2, not page 3
    }

    @Test
    public void detailPutsHighSpeedFirstAndSwitchesSourceEpisodes() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("id", "5");
        Activity a = Robolectric.buildActivity(DetailActivity.class, i).setup().visible().get();
        android.view.View content = a.findViewById(android.R.id.content);
        // The title text appears only after the detail answer has arrived.
        waitFor(() -> texts(content).contains("白鹿日记"));
        String shown = texts(content);
        // In the text order, the "高速" source label comes before "量子", so the high-speed source is
        // listed first.
        assertTrue(shown.indexOf("高速") < shown.indexOf("量子"));
        assertFalse(shown.contains("第3集"));
        // Picking the "量子" source swaps in its own episode list, which has "第4集" while the first
        // one has no "第3集".
        find(content, "量子").performClick();
        assertTrue(texts(content).contains("第4集"));
        find(content, "第2集").performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The started intent carries the chosen source's flag, episodeIndex 1 and
        // inSourceEpisodeNum 2 for that source's second episode.
        assertEquals("lzm3u8", play.getStringExtra("flag"));
        assertEquals(1, play.getIntExtra("episodeIndex", -1));
        assertEquals(2, play.getIntExtra("inSourceEpisodeNum", -1));
    }

    @Test
    public void detailOfMissingVideoShowsFailure() throws Exception {
        // The server has no video 9999, so the screen must show the failure text rather than stay
        // blank.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("id", "9999");
        Activity a = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        waitFor(() -> texts(a.findViewById(android.R.id.content)).contains("加载失败"));
    }
}
