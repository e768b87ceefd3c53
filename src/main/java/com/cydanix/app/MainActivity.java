/*
 * Builds the home screen in code: a scrolling row of buttons, each handing its index to
 * MainActivityClickListener, above a three-column grid of video cards filled page by page from
 * ApiClient.searchVideos. The fields page, loadingMore and hasMore are shared by the scroll
 * listener, onKeyDown and the static callbacks. fetchPage sets loadingMore before its background
 * request, and appendVideos or the failure path clears it. The static methods take the activity as
 * an argument so helpers outside this package can reach its private state. The history, settings
 * and progress dialogs read and write the "history" and "player_settings" preferences that
 * PlayerActivity also uses.
 */
package com.cydanix.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import unnamed.GridSpacingDecoration;
import unnamed.HtmlParser;
import unnamed.MainActivityClickListener;
import unnamed.MainRecyclerView;
import unnamed.TaskRunnable;
import unnamed.ViewStyler;

/** 首页：最新影片网格 + 功能按钮（搜索、历史、设置、留言、帮助） */
public class MainActivity extends AppCompatActivity {

    /** 观看记录：prefs "history" 中的 JSON 数组，最新在前，每部影片一条 */
    public static final String HISTORY_KEY = "watch_history";

    /**
     * A label's array position is the index its button hands to MainActivityClickListener, so
     * inserting or reordering labels changes the index each button reports.
     */
    private static final String[] BUTTONS = {"搜索", "历史", "清除历史", "设置", "清除进度", "留言", "帮助", "TV帮助", "顶部"};

    private MainRecyclerView grid;
    private VideoCardAdapter adapter;
    private final ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * Number of the last page requested, starting at 1.
     */
    private int page = 1;
    /**
     * True while a page request is in flight; the scroll listener checks it so a second request
     * for the same range is not started.
     */
    private boolean loadingMore = false;
    /**
     * Becomes false once a page returns fewer than 20 items, which stops further automatic
     * loading.
     */
    private boolean hasMore = true;
    /**
     * Text view of the guestbook dialog opened most recently; each opening replaces it.
     */
    private TextView gbookView;
    /**
     * Last guestbook text, written by loadGbookPage on a worker thread and shown by
     * updateTextView.
     */
    private CharSequence gbookContent = "";

    /**
     * Converts dp to pixels, truncating: at density 2.75, dp(6) is 16.5 and becomes 16.
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        HorizontalScrollView bar = new HorizontalScrollView(this);
        bar.setHorizontalScrollBarEnabled(false);
        LinearLayout row = new LinearLayout(this);
        row.setPadding(dp(6), dp(6), dp(6), dp(6));
        for (int i = 0; i < BUTTONS.length; i++) {
            Button btn = new Button(this);
            btn.setText(BUTTONS[i]);
            btn.setAllCaps(false);
            btn.setTextSize(13);
            btn.setOnClickListener(new MainActivityClickListener(this, i));
            ViewStyler.style(btn);
            row.addView(btn);
        }
        bar.addView(row);
        root.addView(bar);

        grid = new MainRecyclerView(this, this);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setPadding(dp(6), dp(6), dp(6), dp(6));
        // The span count passed here matches the layout manager's 3 columns.
        grid.addItemDecoration(new GridSpacingDecoration(3, dp(4)));
        // Stable ids let the focused card keep focus when setScrolling(false) rebinds every card.
        adapter = new VideoCardAdapter((item, pos) -> openDetail(item.id)) {
            @Override public long getItemId(int position) { return position; }
        };
        adapter.setHasStableIds(true);
        adapter.setItems(videos);
        grid.setAdapter(adapter);
        grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Cards are told they are scrolling only during a fling's settling phase, not
                // while being dragged or at rest.
                adapter.setScrolling(newState == RecyclerView.SCROLL_STATE_SETTLING);
                if (newState != RecyclerView.SCROLL_STATE_IDLE || loadingMore || !hasMore) return;
                GridLayoutManager lm = (GridLayoutManager) rv.getLayoutManager();
                // Loads more when the last visible card is within the final three: with 60 items,
                // position 57 or later triggers it.
                if (lm != null && lm.findLastVisibleItemPosition() >= adapter.getItemCount() - 3) loadMore();
            }
        });
        // Zero height with weight 1 makes the grid fill whatever height the button bar leaves.
        root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);

        fetchPage();
    }

    /** A remote's DOWN inside the grid reaches MainRecyclerView's load-more handler first. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Forwarded only when focus is inside the grid, so DOWN pressed on the button row keeps
        // its normal focus movement.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && grid.getFocusedChild() != null
                && grid.onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    private void openDetail(String id) {
        Intent i = new Intent(this, DetailActivity.class);
        i.putExtra("id", id);
        startActivity(i);
    }

    private void fetchPage() {
        // Set before the background task starts so scroll events during the request do not start
        // another fetch.
        loadingMore = true;
        // Captured so the failure handler rewinds to the page that was actually requested, even if
        // page changed meanwhile.
        final int p = page;
        GlobalExecutors.submit(() -> {
            try {
                // The request runs on the executor thread because fetch blocks; only tid, keyword
                // and hour are null, so this asks for the unfiltered list at page p.
                runOnUiThread(new TaskRunnable(21, this, ApiClient.searchVideos(null, null, null, p)));
            } catch (Exception e) {
                runOnUiThread(() -> {
                    loadingMore = false;
                    page = p - 1; // the next load asks for the page that failed again
                    // No toast is shown once the activity is closing.
                    if (!isFinishing()) Toast.makeText(this, "加载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void loadMore() {
        // The counter advances before fetching; a failure sets it back to the page before.
        page++;
        fetchPage();
    }

    // 供 TaskRunnable / MainRecyclerView / MainActivityClickListener 回调
    public static boolean isHasMore(MainActivity a) { return a.hasMore; }

    public static boolean isLoadingMore(MainActivity a) { return a.loadingMore; }

    public static void loadMoreVideos(MainActivity a) { a.loadMore(); }

    public static void appendVideos(MainActivity a, ArrayList<VideoItem> more) {
        // Results arriving after the activity has closed are dropped.
        if (a.isFinishing() || a.isDestroyed()) return;
        // Example: a full page of 20 keeps paging on, while 19 marks the end of the list.
        a.hasMore = more.size() >= 20;
        a.adapter.addItems(more);
        // Cleared only after the items are in the adapter, so the next scroll check sees the new
        // count.
        a.loadingMore = false;
    }

    /**
     * Performs a blocking HTTP request, so it has to run off the main thread. The HTML is
     * converted to spanned text and then to a trimmed plain string, and a failure message takes
     * the place of the text. UI changes go back through spinner.post and runOnUiThread, and
     * gbookView is read at call time, so it targets the dialog opened most recently.
     */
    public static void loadGbookPage(MainActivity a, ProgressBar spinner) {
        CharSequence text;
        try {
            text = HtmlParser.toSpanned(new String(NetworkClient.fetch(ApiClient.BASE_URL + "/gbook.php"), "UTF-8")).toString().trim();
        } catch (Exception e) {
            text = "留言板加载失败: " + e.getMessage();
        }
        a.gbookContent = text;
        spinner.post(() -> spinner.setVisibility(View.GONE));
        a.runOnUiThread(new TaskRunnable(20, a, a.gbookView));
    }

    public static void updateTextView(MainActivity a, TextView tv) {
        tv.setText(a.gbookContent);
    }

    public static void onSearchClick(MainActivity a, View v) {
        a.startActivity(new Intent(a, SearchActivity.class));
    }

    public static void onHistoryClick(MainActivity a, View v) {
        JSONArray list = readHistory(a);
        if (list.length() == 0) {
            a.showText("观看历史", "暂无观看记录");
            return;
        }
        String[] names = new String[list.length()];
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            // Each row shows title and episode joined by two spaces, for example "Movie  EP1".
            names[i] = o.optString("title") + "  " + o.optString("episode");
        }
        new AlertDialog.Builder(a).setTitle("观看历史")
                .setItems(names, (d, which) -> a.openDetail(list.optJSONObject(which).optString("vid")))
                .setNegativeButton("关闭", null).show();
    }

    /**
     * Missing or unparsable stored history is treated as an empty list.
     */
    private static JSONArray readHistory(MainActivity a) {
        try {
            return new JSONArray(a.getSharedPreferences("history", MODE_PRIVATE).getString(HISTORY_KEY, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static void onClearHistoryClick(MainActivity a, View v) {
        // Only the history list is removed; saved play positions live under separate keys and
        // stay.
        a.getSharedPreferences("history", MODE_PRIVATE).edit().remove(HISTORY_KEY).apply();
        Toast.makeText(a, "观看历史已清除", Toast.LENGTH_SHORT).show();
    }

    public static void onSettingsClick(MainActivity a, View v) {
        SharedPreferences prefs = a.getSharedPreferences("player_settings", MODE_PRIVATE);
        LinearLayout box = new LinearLayout(a);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(a.dp(20), a.dp(10), a.dp(20), 0);
        // Each row pairs a preference key with its label; both default to on, the same default
        // PlayerActivity.savePosition uses for position_history_on.
        String[][] options = {{"position_history_on", "记住播放进度"}, {"auto_next", "自动播放下一集"}};
        for (String[] opt : options) {
            Switch sw = new Switch(a);
            sw.setText(opt[1]);
            sw.setChecked(prefs.getBoolean(opt[0], true));
            // Each toggle is written at once, so the dialog's button only closes it.
            sw.setOnCheckedChangeListener((b, on) -> prefs.edit().putBoolean(opt[0], on).apply());
            box.addView(sw);
        }
        new AlertDialog.Builder(a).setTitle("设置").setView(box).setPositiveButton("确定", null).show();
    }

    public static void onClearProgressClick(MainActivity a, View v) {
        SharedPreferences prefs = a.getSharedPreferences("history", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // PlayerActivity.savePosition stores positions as vid + "|ep" + index + "|pos", so this
        // clears every episode's position; HISTORY_KEY does not end in "|pos" and is left in
        // place.
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getKey().endsWith("|pos")) editor.remove(e.getKey());
        }
        editor.apply();
        Toast.makeText(a, "播放进度已清除", Toast.LENGTH_SHORT).show();
    }

    public static void onGbookClicked(MainActivity a, View v) {
        LinearLayout box = new LinearLayout(a);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(a.dp(20), a.dp(10), a.dp(20), a.dp(10));
        ProgressBar spinner = new ProgressBar(a);
        box.addView(spinner);
        // A new view per dialog; loadGbookPage writes into whichever view is current when it
        // finishes.
        a.gbookView = new TextView(a);
        box.addView(a.gbookView);
        ScrollView sv = new ScrollView(a);
        sv.addView(box);
        new AlertDialog.Builder(a).setTitle("留言板").setView(sv).setPositiveButton("关闭", null).show();
        // The guestbook is loaded on the executor while the dialog already shows the spinner.
        GlobalExecutors.submit(new TaskRunnable(19, a, spinner));
    }

    public static void onHelpClick(MainActivity a, View v) {
        a.showText("帮助", "首页显示最新影片，滑到底部自动加载更多。\n点击影片进入详情，选择播放源与集数后播放。\n"
                + "播放时点击画面显示控制栏；可开关弹幕、发送弹幕、投屏到电视。\n"
                + "历史：查看观看记录；设置：记住进度、自动下一集。");
    }

    public static void onTvHelpClick(MainActivity a, View v) {
        a.showText("TV 遥控帮助", "方向键移动焦点，确认键打开影片或按钮。\n在列表底部按下键加载更多。\n"
                + "播放时方向键移到按钮，确认键暂停/继续，返回键退出播放。");
    }

    public static void onScrollTopClick(MainActivity a, View v) {
        a.grid.scrollToPosition(0);
    }

    private void showText(String title, String text) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(text).setPositiveButton("确定", null).show();
    }
}
