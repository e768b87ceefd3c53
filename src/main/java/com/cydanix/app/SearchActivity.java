/*
 * Shows a search box above a three-column grid of video cards and fills the grid from
 * ApiClient.searchVideos one page at a time. Typing starts a search 300ms after the last edit, the
 * keyboard search action starts one at once, and an idle scroll near the end asks for the next
 * page of the last keyword. Each request runs on GlobalExecutors and hands its result back on the
 * UI thread, where results, page, loadingMore and hasMore are read and written. setItems gives the
 * results list to the adapter, so both share it.
 */
package com.cydanix.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import unnamed.GridSpacingDecoration;

public class SearchActivity extends AppCompatActivity {

    private RecyclerView grid;
    private VideoCardAdapter adapter;
    private ArrayList<VideoItem> results = new ArrayList<>();
    private int page = 1;
    private boolean loadingMore = false;
    private boolean hasMore = true;
    private String lastKeyword = "";
    /**
     * Posts to the main looper, so debounced searches run on the UI thread beside the other state
     * changes.
     */
    private final Handler debounce = new Handler(Looper.getMainLooper());

    private int dp(int v) { return (int)(v * getResources().getDisplayMetrics().density); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        EditText etSearch = new EditText(this);
        etSearch.setHint("输入影片名称搜索");
        etSearch.setTextSize(15f);
        etSearch.setPadding(dp(16), dp(12), dp(16), dp(12));
        etSearch.setBackgroundColor(0xfff5f5f5);
        etSearch.setSingleLine(true);
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // The Enter check covers keyboards that send a key event instead of the search action;
            // a blank keyword is ignored on this path.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                String kw = etSearch.getText().toString().trim();
                if (!kw.isEmpty()) { lastKeyword = kw; page = 1; search(kw, false); }
                return true;
            }
            return false;
        });
        root.addView(etSearch);

        grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setPadding(dp(6), dp(6), dp(6), dp(6));
        grid.addItemDecoration(new GridSpacingDecoration(3, dp(4)));
        root.addView(grid, new RecyclerView.LayoutParams(-1, -1));
        setContentView(root);

        adapter = new VideoCardAdapter(this::openDetail);
        grid.setAdapter(adapter);

        grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Paging is checked only when scrolling stops; with 20 items, a last visible
                // position of 17 or more loads the next page.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                GridLayoutManager lm = (GridLayoutManager) rv.getLayoutManager();
                if (lm == null || loadingMore || !hasMore) return;
                int lastPos = lm.findLastVisibleItemPosition();
                if (lastPos >= adapter.getItemCount() - 3) loadMore();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Each edit cancels the pending search, so only text left unchanged for 300ms is
                // searched; unlike the keyboard action, this path also searches an empty keyword.
                debounce.removeCallbacksAndMessages(null);
                debounce.postDelayed(() -> {
                    String kw = s.toString().trim();
                    lastKeyword = kw; page = 1;
                    search(kw, false);
                }, 300);
            }
        });
    }

    // 供 ListenerAdapter 回调
    public static void openDetail(SearchActivity activity, VideoItem item, int pos) {
        // Delegates to the private instance method of the given activity.
        activity.openDetail(item, pos);
    }

    private void openDetail(VideoItem item, int pos) {
        // Only the item's id goes to DetailActivity, under the key "id".
        Intent i = new Intent(this, DetailActivity.class);
        i.putExtra("id", item.id);
        startActivity(i);
    }

    private void loadMore() {
        // page moves forward before the request is made; a failed request moves it back.
        page++;
        search(lastKeyword, true);
    }

    private void search(String kw, boolean append) {
        // A new search shows a new, empty list at once, while an append keeps it. A response for a
        // list that a newer search replaced is dropped.
        if (!append) { results = new ArrayList<>(); adapter.setItems(results); }
        // target and p capture this request's list and page, since both fields can change before
        // the response arrives.
        final ArrayList<VideoItem> target = results;
        final int p = page;
        // This is set for new searches too, which blocks scroll paging until this response is
        // handled.
        loadingMore = true;
        GlobalExecutors.submit(() -> {
            try {
                ArrayList<VideoItem> r = ApiClient.searchVideos(null, kw, null, p);
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed() || target != results) return;
                    results.addAll(r);
                    // A page of fewer than 20 results is taken as the last one, which stops
                    // further loadMore calls.
                    hasMore = r.size() >= 20;
                    // results is the same list the adapter already holds, so this call only
                    // refreshes the grid.
                    adapter.setItems(results);
                    loadingMore = false;
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed() || target != results) return;
                    // Clearing the flag lets the next idle scroll try again, and it asks for the
                    // page that failed.
                    loadingMore = false;
                    page = p - 1;
                });
            }
        });
    }

    @Override public void onDestroy() {
        // Drops any pending debounced search so it cannot start after the activity is destroyed.
        debounce.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
