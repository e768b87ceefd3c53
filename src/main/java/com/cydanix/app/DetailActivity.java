/*
 * Shows one video's detail screen. onCreate puts a spinner in a scroll view and submits a
 * background task; loadVideoInBackground fetches the VideoItem and posts success or failure back
 * to the UI thread; buildUI then lays out the cover, title, episode count, tags, description and a
 * row of source buttons. Episodes are grouped by their flag mapped through FLAG_NAMES.
 * selectedFlag, episodeGroups and sourceBtnMap are state shared with showEpisodes and
 * updateSourceButtons, which read it whenever the chosen source changes. Tapping an episode
 * launches PlayerActivity with the whole episode list as JSON.
 */
package com.cydanix.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FocusScrollView;
import unnamed.HtmlParser;
import unnamed.ImageLoader;
import unnamed.SendClickListener;
import unnamed.TaskRunnable;
import unnamed.ViewStyler;

/** 详情页：展示影片信息 + 播放源切换 + 集数列表 */
public class DetailActivity extends AppCompatActivity {

    /**
     * Maps raw episode flag codes to display labels. resolveFlagName falls back to the raw code
     * for unlisted flags, so two codes mapped to the same label here (bili and bilibili) merge
     * into one source group.
     */
    private static final Map<String, String> FLAG_NAMES = new HashMap<>();
    static {
        FLAG_NAMES.put("ffm3u8", "高速");
        FLAG_NAMES.put("wsym3u8", "高速二");
        FLAG_NAMES.put("lzm3u8", "量子");
        FLAG_NAMES.put("jinyingm3u8", "金鹰m3u8");
        FLAG_NAMES.put("tpm3u8", "淘云");
        FLAG_NAMES.put("xlm3u8", "云播");
        FLAG_NAMES.put("zuidam3u8", "zd资源");
        FLAG_NAMES.put("ukm3u8", "u酷");
        FLAG_NAMES.put("rym3u8", "如意");
        FLAG_NAMES.put("1080zyk", "优质");
        FLAG_NAMES.put("wolong", "卧龙");
        FLAG_NAMES.put("bili", "哔哩哔哩");
        FLAG_NAMES.put("bilibili", "哔哩哔哩");
        FLAG_NAMES.put("youku", "优酷视频");
        FLAG_NAMES.put("qq", "腾讯视频");
        FLAG_NAMES.put("qiyi", "奇艺视频");
        FLAG_NAMES.put("mgtv", "芒果视频");
        FLAG_NAMES.put("sohu", "搜狐视频");
        FLAG_NAMES.put("letv", "乐视视频");
        FLAG_NAMES.put("pptv", "PPTV视频");
        FLAG_NAMES.put("sina", "新浪视频");
        FLAG_NAMES.put("cntv", "央视视频");
        FLAG_NAMES.put("pps", "pps视频");
        FLAG_NAMES.put("acfun", "ACfun视频");
        FLAG_NAMES.put("rrmj", "人人美剧");
        FLAG_NAMES.put("funshion", "风行影音");
        FLAG_NAMES.put("kankan", "迅雷看看");
        FLAG_NAMES.put("sdm3u8", "闪电");
        FLAG_NAMES.put("yparse", "云解析");
    }

    /**
     * Set in onVideoLoaded once the fetch succeeds; buildUI and play read it.
     */
    private VideoItem video;
    private LinearLayout root;
    private ProgressBar loading;
    private LinearLayout episodeContainer;

    /**
     * Source label to its button, in insertion order. buildUI clears and refills it, and
     * updateSourceButtons recolours its buttons.
     */
    private LinkedHashMap<String, TextView> sourceBtnMap = new LinkedHashMap<>();

    /**
     * Episodes grouped by display label. Iteration order is the order the buttons appear, with 高速
     * moved first when present. It stays null until buildUI reaches the source section.
     */
    private LinkedHashMap<String, ArrayList<VideoItem.Episode>> episodeGroups;
    /**
     * Label of the source currently shown; switchSource compares against it to skip rebuilding the
     * same grid.
     */
    private String selectedFlag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String id = getIntent().getStringExtra("id");
        // Without an id there is nothing to load, so the activity closes at once.
        if (id == null) { finish(); return; }

        // 状态栏占位
        LinearLayout wrapper = new LinearLayout(this);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        // From API level 35, a coloured spacer of status-bar height is placed above the scroll
        // view, so content starts below the bar when the app is drawn edge to edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        View statusSpace = new View(this);
        statusSpace.setBackgroundColor(0xFFC2185B);
        statusSpace.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        wrapper.addView(statusSpace);
        }

        ScrollView sv = new FocusScrollView(this, this);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        // The spinner is the first child of root. buildUI and onLoadFailed hide it rather than
        // remove it, and all later content is appended after it.
        loading = new ProgressBar(this);
        root.addView(loading);

        sv.addView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 makes the scroll view take whatever height the spacer leaves.
        wrapper.addView(sv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(wrapper);

        // Work leaves the UI thread here. The runnable carries this activity and the id, and it is
        // dropped without error if the pool rejects it (see GlobalExecutors.submit).
        GlobalExecutors.submit(new TaskRunnable(6, this, id));
    }

    private int getStatusBarHeight() {
        // Looks up the framework's status_bar_height dimension by name. If the returned id is 0
        // (not found), it falls back to 24 dp.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : dp(24);
    }

    // 供 TaskRunnable / SendClickListener / FocusScrollView 回调
    public static void handleEpisodeClick(DetailActivity activity, VideoItem.Episode ep, View v) {
        // Each static forwarder delegates to the matching private member of the given instance, so
        // code outside the class can reach it without those members being public.
        activity.onEpisodeClick(ep, v);
    }

    public static void handleSourceClick(DetailActivity activity, String name, View v) {
        activity.onSourceButtonClick(name, v);
    }

    public static void forwardLoadById(DetailActivity activity, String id) {
        activity.loadVideoInBackground(id);
    }

    public static void forwardLoadFailed(DetailActivity activity, Exception e) {
        activity.onLoadFailed(e);
    }

    public static void forwardLoadSucceeded(DetailActivity activity, VideoItem v) {
        activity.onVideoLoaded(v);
    }

    public static LinearLayout getRoot(DetailActivity activity) {
        return activity.root;
    }

    /**
     * Runs on a pool thread and blocks on ApiClient.fetchVideo. It hands the VideoItem (code 7) or
     * the caught exception (code 8) to the UI thread in a new TaskRunnable, because views may only
     * be touched there.
     */
    private void loadVideoInBackground(String id) {
        try {
            VideoItem v = ApiClient.fetchVideo(id);
            runOnUiThread(new TaskRunnable(7, this, v));
        } catch (Exception e) {
            runOnUiThread(new TaskRunnable(8, this, e));
        }
    }

    private void onVideoLoaded(VideoItem v) {
        // The fetch may finish after the user has left, so nothing is built for a finishing or
        // destroyed activity.
        if (isFinishing() || isDestroyed()) return;
        video = v;
        buildUI();
    }

    private void onLoadFailed(Exception e) {
        if (isFinishing() || isDestroyed()) return;
        // The spinner is hidden and a line with the exception's message is appended below it; no
        // retry is offered.
        loading.setVisibility(View.GONE);
        TextView err = new TextView(this);
        err.setText("加载失败: " + e.getMessage());
        err.setPadding(dp(16), dp(16), dp(16), dp(16));
        root.addView(err);
    }

    /**
     * Appends all content views to root in display order. root is never cleared here, so each call
     * adds another full set of views after the hidden spinner.
     */
    private void buildUI() {
        loading.setVisibility(View.GONE);
        // With no video, the spinner is only hidden and the page stays empty.
        if (video == null) return;

        // ── 封面
        ImageView pic = new ImageView(this);
        LinearLayout.LayoutParams picLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(180));
        pic.setLayoutParams(picLp);
        pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.loadInto(pic, video.pic);
        root.addView(pic);

        // ── QQ群
        TextView qqBar = new TextView(this);
        qqBar.setText("📢 示例社区，真正免费公益服务 QQ群:100000000");
        qqBar.setTextSize(13);
        qqBar.setTextColor(0xFFFFFFFF);
        qqBar.setBackgroundColor(0xFFE91E63);
        qqBar.setPadding(dp(12), dp(6), dp(12), dp(6));
        root.addView(qqBar);

        // ── 片名 + 集数
        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setPadding(dp(12), dp(8), dp(12), 0);

        TextView title = new TextView(this);
        title.setText(video.name != null ? video.name : "未知");
        title.setTextSize(19);
        title.setTextColor(0xFF333333);
        title.setTypeface(null, Typeface.BOLD);
        titleRow.addView(title);

        // epCount is the size of the largest source group, not the total. For example, 30 episodes
        // on 高速 and 28 on 量子 give 30. Flags are resolved to labels first, so codes that share a
        // label are counted together.
        int epCount = 0;
        if (video.episodes != null) {
            HashMap<String, Integer> flagCount = new HashMap<>();
            for (VideoItem.Episode ep : video.episodes) {
                String fl = resolveFlagName(ep.flag);
                int c = flagCount.containsKey(fl) ? flagCount.get(fl) + 1 : 1;
                flagCount.put(fl, c);
                if (c > epCount) epCount = c;
            }
        }
        // A count of 1 (a single-episode title) shows no count label.
        if (epCount > 1) {
            String note = video.note != null ? video.note : "";
            // The note marks a finished series if it contains a completion word, unless it also
            // contains a negated form. For example, 未完结 contains 完结 but is rejected by the second
            // test.
            boolean isFull = (note.contains("完结") || note.contains("全集") || note.contains("已完"))
                && !note.contains("未完结") && !note.contains("未完");
            String epStr = isFull
                ? " [共" + epCount + "集]"
                : " [更新至" + epCount + "集]";
            TextView epCntTv = new TextView(this);
            epCntTv.setText(epStr);
            epCntTv.setTextSize(14);
            // Blue for a complete series, red for one still updating.
            epCntTv.setTextColor(isFull ? 0xFF2196F3 : 0xFFE53935);
            epCntTv.setPadding(dp(4), dp(2), 0, 0);
            titleRow.addView(epCntTv);
        }

        root.addView(titleRow);

        // ── tag
        StringBuilder tag = new StringBuilder();
        // Present fields are joined with two trailing spaces each, except lang, which ends the
        // line.
        if (video.type != null) tag.append(video.type).append("  ");
        if (video.year != null) tag.append(video.year).append("  ");
        if (video.area != null) tag.append(video.area).append("  ");
        if (video.lang != null) tag.append(video.lang);
        if (tag.length() > 0) {
            root.addView(makeText(tag.toString(), 12, 0xFF888888, dp(2)));
        }

        if (video.director != null)
            root.addView(makeText("导演: " + video.director, 12, 0xFF888888, 1));
        if (video.actor != null)
            root.addView(makeText("主演: " + video.actor, 12, 0xFF888888, 1));

        // ── 简介
        if (video.des != null && !video.des.isEmpty()) {
            View line = new View(this);
            line.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
            line.setBackgroundColor(0xFFE0E0E0);
            root.addView(line);

            // From API 24 the HTML is converted by HtmlParser, below that by the framework's
            // Html.fromHtml. In both cases only the plain text is kept.
            String desc = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? HtmlParser.toSpanned(video.des).toString()
                    : Html.fromHtml(video.des).toString();
            // Leftover tags and named entities are stripped by regex; for example, a leftover
            // "<p>Plot&nbsp;" becomes "Plot". A description that is empty after this adds no 简介
            // heading.
            desc = desc.replaceAll("<[^>]*>", "").replaceAll("&[a-z]+;", "").trim();
            if (!desc.isEmpty()) {
                root.addView(makeText("简介", 14, 0xFF333333, dp(8)));
                root.addView(makeText(desc, 12, 0xFF666666, dp(1)));
            }
        }

        View line2 = new View(this);
        line2.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
        line2.setBackgroundColor(0xFFE0E0E0);
        root.addView(line2);

        // ── 播放源
        if (video.episodes.isEmpty()) {
            root.addView(makeText("暂无播放地址", 13, 0xFF999999, dp(10)));
            return;
        }

        // 按 flag 分组
        episodeGroups = new LinkedHashMap<>();
        // Groups keep the order in which each label is first seen, and within each group the
        // original episode order.
        for (VideoItem.Episode ep : video.episodes) {
            String flagName = resolveFlagName(ep.flag);
            ArrayList<VideoItem.Episode> group = episodeGroups.get(flagName);
            if (group == null) {
                group = new ArrayList<>();
                episodeGroups.put(flagName, group);
            }
            group.add(ep);
        }

        // 高速优先
        if (episodeGroups.containsKey("高速") && episodeGroups.size() > 1) {
            // 高速 is moved to the front by rebuilding the map, because a LinkedHashMap cannot move
            // an existing key in place. With only one group, the map is left as it is.
            ArrayList<VideoItem.Episode> highSpeed = episodeGroups.remove("高速");
            LinkedHashMap<String, ArrayList<VideoItem.Episode>> reordered = new LinkedHashMap<>();
            reordered.put("高速", highSpeed);
            reordered.putAll(episodeGroups);
            episodeGroups = reordered;
        }

        // ── 播放源按钮行
        HorizontalScrollView hsv = new HorizontalScrollView(this);
        hsv.setHorizontalScrollBarEnabled(false);
        hsv.setFocusable(false);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(dp(8), dp(8), dp(8), dp(4));

        // Cleared so the map holds only the buttons of this row.
        sourceBtnMap.clear();
        for (String flagName : episodeGroups.keySet()) {
            TextView btn = new TextView(this);
            btn.setText(flagName);
            btn.setTextSize(14);
            btn.setPadding(dp(14), dp(7), dp(14), dp(7));
            btn.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(dp(5), 0, dp(5), 0);
            btn.setLayoutParams(lp);
            // Each source button's listener is built with its label and the int 1, whereas episode
            // buttons use the episode object and 0.
            btn.setOnClickListener(new SendClickListener(this, flagName, 1));
        // Styling is applied after sizing; updateSourceButtons later overrides the background and
        // text colours.
        ViewStyler.style(btn);

            sourceBtnMap.put(flagName, btn);
            row.addView(btn);
        }
        hsv.addView(row);
        root.addView(hsv);

        View line3 = new View(this);
        line3.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
        line3.setBackgroundColor(0xFFE0E0E0);
        root.addView(line3);

        // ── 集数容器
        episodeContainer = new LinearLayout(this);
        episodeContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(episodeContainer);

        // 默认选中高速
        selectedFlag = episodeGroups.containsKey("高速") ? "高速"
                : episodeGroups.keySet().iterator().next();
        // The default is 高速 when present, otherwise the first group. The map cannot be empty here,
        // because video.episodes was not empty.
        showEpisodes(selectedFlag);
        updateSourceButtons();
    }

    private void onEpisodeClick(VideoItem.Episode ep, View v) {
        play(ep);
    }

    private void onSourceButtonClick(String name, View v) {
        switchSource(name);
    }

    /**
     * Truncates toward zero; for example, at density 2.75, dp(5) gives 13, not 14.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * topDp goes through dp() here. Side padding is fixed at 12 dp and bottom padding at 0.
     */
    private TextView makeText(String text, float size, int color, int topDp) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(size);
        tv.setTextColor(color);
        tv.setPadding(dp(12), dp(topDp), dp(12), 0);
        return tv;
    }

    private void play(VideoItem.Episode ep) {
        // An episode with no URL does nothing when tapped.
        if (ep.url == null || ep.url.isEmpty()) return;
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("url", ep.url);
        // A missing or empty flag is sent as ffm3u8.
        intent.putExtra("flag", ep.flag != null && !ep.flag.isEmpty() ? ep.flag : "ffm3u8");
        intent.putExtra("title", video != null ? video.name : "");
        intent.putExtra("episode", ep.name);
        intent.putExtra("vid", video != null ? video.id : "");
        intent.putExtra("tid", video != null ? video.tid : "");
        intent.putExtra("pic", video != null ? video.pic : "");
        // 当前集在播放源线路中的序号（从1开始）
        String epFlag = ep.flag != null ? ep.flag : "";
        // The loop scans video.episodes up to ep by reference. epIdx is ep's position in the full
        // list, and inSrcNum is one plus the number of earlier episodes with the same raw flag.
        // For example, with [a/ff, b/lz, c/ff], tapping c gives epIdx 2 and inSrcNum 2. If no
        // element is the same object, epIdx stays -1.
        int epIdx = -1;
        int inSrcNum = 1;
        for (int ei = 0; ei < video.episodes.size(); ei++) {
            VideoItem.Episode e2 = video.episodes.get(ei);
            if (e2 == ep) { epIdx = ei; break; }
            String e2Flag = e2.flag != null ? e2.flag : "";
            if (e2Flag.equals(epFlag)) inSrcNum++;
        }
        intent.putExtra("episodeIndex", epIdx);
        intent.putExtra("inSourceEpisodeNum", inSrcNum);
        // episodeTotal counts the episodes of all sources together, not just the current one.
        intent.putExtra("episodeTotal", video.episodes.size());
        // 所有集数 JSON
        try {
            // Every episode of every source is serialized, so the player gets the whole list. If
            // building the JSON throws, the extra is omitted and the player still starts.
            JSONArray epArr = new JSONArray();
            for (VideoItem.Episode e : video.episodes) {
                JSONObject eo = new JSONObject();
                eo.put("name", e.name);
                eo.put("url", e.url);
                eo.put("flag", e.flag);
                epArr.put(eo);
            }
            intent.putExtra("episodes", epArr.toString());
        } catch (Exception ignored) {}
        startActivity(intent);
    }

    private String resolveFlagName(String flag) {
        // Null or empty flags are grouped under 默认.
        if (flag == null || flag.isEmpty()) return "默认";
        String name = FLAG_NAMES.get(flag);
        return name != null ? name : flag;
    }

    private void showEpisodes(String flagName) {
        // The old buttons are removed first, so switching sources replaces the grid instead of
        // adding to it.
        episodeContainer.removeAllViews();
        ArrayList<VideoItem.Episode> eps = episodeGroups.get(flagName);
        if (eps == null) return;

        LinearLayout currentRow = null;
        for (int i = 0; i < eps.size(); i++) {
            // A new row starts every 4 episodes; for example, 10 episodes give rows of 4, 4 and 2.
            // Because i starts at 0, currentRow is set before its first use.
            if (i % 4 == 0) {
                currentRow = new LinearLayout(this);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                currentRow.setPadding(dp(6), 0, dp(6), 0);
                episodeContainer.addView(currentRow);
            }

            VideoItem.Episode ep = eps.get(i);
            Button btn = new Button(this);
            // A missing name falls back to a 1-based number from the episode's position within the
            // group.
            btn.setText(ep.name != null && !ep.name.isEmpty() ? ep.name : "第" + (i + 1) + "集");
            btn.setTextSize(11);
            btn.setPadding(dp(4), dp(4), dp(4), dp(4));

            // Width 0 with weight 1 splits each row into equal cells, so the buttons in a short
            // last row are wider.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(dp(2), dp(2), dp(2), dp(2));
            btn.setLayoutParams(lp);
            btn.setAllCaps(false);
            ViewStyler.style(btn);
            // Built with the episode object and the int 0, unlike source buttons, which use a
            // label and 1.
            btn.setOnClickListener(new SendClickListener(this, ep, 0));

            currentRow.addView(btn);
        }
    }

    private void switchSource(String flagName) {
        // Tapping the source that is already active does nothing.
        if (flagName.equals(selectedFlag)) return;
        selectedFlag = flagName;
        showEpisodes(flagName);
        updateSourceButtons();
    }

    private void updateSourceButtons() {
        for (Map.Entry<String, TextView> entry : sourceBtnMap.entrySet()) {
            // Only the entry whose key equals selectedFlag gets the highlight colours; every other
            // entry gets the neutral pair.
            boolean selected = entry.getKey().equals(selectedFlag);
            entry.getValue().setBackgroundColor(selected ? 0xFFE91E63 : 0xFFEEEEEE);
            entry.getValue().setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
        }
    }
}
