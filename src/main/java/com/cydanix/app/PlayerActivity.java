/*
 * Plays one episode with ExoPlayer over a SurfaceView, with a danmaku layer, a loading spinner,
 * and title and cast text drawn on top, and auto-hiding controls at the bottom. Intent extras
 * supply the url, labels, vid, the episode's index in the flat "episodes" JSON array and its
 * number within its source. Three runnables share one main-thread handler: tick refreshes progress
 * and danmaku, hide folds the controls away, and save stores the position. Static accessors let
 * listener classes outside the package read and change this state. playNextEpisode reuses the same
 * player for the next episode of the same source, and castTo hands the stream to a DLNA renderer
 * through a local relay.
 */
package com.cydanix.app;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import com.cydanix.app2.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.ColorChangeHandler;
import unnamed.DlnaController;
import unnamed.DlnaDevice;
import unnamed.DlnaScanner;
import unnamed.HlsRelayServer;
import unnamed.PlaybackStateListener;
import unnamed.PlayerListener;
import unnamed.SegmentCacheDataSource;

/** 播放页：ExoPlayer（HLS）+ 控制栏 + 进度记忆 + 弹幕 + 投屏 */
public class PlayerActivity extends AppCompatActivity {

    /**
     * Delay before controls hide, interval of the progress tick, and interval of the periodic
     * position save, all in milliseconds.
     */
    private static final long HIDE_DELAY_MS = 4000;
    private static final long TICK_MS = 500;
    private static final long SAVE_MS = 5000;

    private ExoPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView playPauseBtn;
    private ImageView centerPlayBtn;
    private ProgressBar loading;
    private ProgressBarView progressBar;
    private TextView timeText;
    private TextView titleText;
    private TextView castStatus;
    private LinearLayout controls;
    private LinearLayout sendPanel;
    private DanmakuView danmakuView;
    private File cacheDir;

    private String url;
    private String title;
    private String episode;
    private String vid;
    /**
     * Index into episodesJson, -1 when the extra is missing; it forms part of the saved position
     * key.
     */
    private int episodeIndex;
    /**
     * One-based number within the current source; sent to the danmaku server reduced by one and
     * raised by one on each next episode.
     */
    private int inSourceEpisodeNum;
    /**
     * JSON array of objects carrying name, url and flag, searched by playNextEpisode.
     */
    private String episodesJson;
    private long bufferingStart;
    /**
     * Reset to false for every new episode and set again through markPositionRestored.
     */
    private boolean positionRestored;
    /**
     * Lowercase "#rrggbb" text, parsed back by Color.parseColor when the picker opens.
     */
    private String sendColor = "#ffffff";

    private DlnaScanner scanner;
    private DlnaController dlnaController;
    private HlsRelayServer relay;

    private final Runnable tick = this::onTick;
    /**
     * Controls stay visible while the player is paused.
     */
    private final Runnable hide = () -> {
        if (player != null && player.isPlaying()) controls.setVisibility(View.GONE);
    };
    /**
     * Reposts itself, so one start keeps saving every SAVE_MS until the handler's callbacks are
     * cleared in onDestroy.
     */
    private final Runnable save = new Runnable() {
        @Override public void run() {
            savePosition();
            handler.postDelayed(this, SAVE_MS);
        }
    };

    /**
     * dp to pixels, truncated toward zero.
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        // Without a url the activity finishes before the player exists, which is why onDestroy
        // checks every field for null.
        if (url == null) { finish(); return; }
        title = getIntent().getStringExtra("title");
        episode = getIntent().getStringExtra("episode");
        vid = getIntent().getStringExtra("vid");
        episodeIndex = getIntent().getIntExtra("episodeIndex", -1);
        inSourceEpisodeNum = getIntent().getIntExtra("inSourceEpisodeNum", 1);
        episodesJson = getIntent().getStringExtra("episodes");

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView surface = new SurfaceView(this);
        // Children added to the FrameLayout later are drawn above earlier ones, so danmaku,
        // spinner and text sit over the video.
        root.addView(surface, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        danmakuView = new DanmakuView(this);
        root.addView(danmakuView, new FrameLayout.LayoutParams(-1, -1));

        loading = new ProgressBar(this);
        root.addView(loading, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));
        centerPlayBtn = new ImageView(this);
        centerPlayBtn.setImageResource(R.drawable.ic_play);
        centerPlayBtn.setVisibility(View.GONE);
        centerPlayBtn.setOnClickListener(v -> play());
        root.addView(centerPlayBtn, new FrameLayout.LayoutParams(dp(72), dp(72), Gravity.CENTER));

        titleText = new TextView(this);
        titleText.setTextColor(Color.WHITE);
        titleText.setPadding(dp(12), dp(8), dp(12), dp(8));
        root.addView(titleText, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        castStatus = new TextView(this);
        castStatus.setTextColor(0xFFFFEB3B);
        // The 36dp top padding puts the cast status below the title line.
        castStatus.setPadding(dp(12), dp(36), dp(12), 0);
        root.addView(castStatus, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        sendPanel = new LinearLayout(this);
        sendPanel.setVisibility(View.GONE);
        sendPanel.setBackgroundColor(0xCC000000);
        EditText input = new EditText(this);
        input.setHint("发个弹幕吧");
        input.setTextColor(Color.WHITE);
        input.setHintTextColor(Color.LTGRAY);
        input.setSingleLine(true);
        sendPanel.addView(input, new LinearLayout.LayoutParams(0, -2, 1));
        View swatch = new View(this);
        swatch.setBackgroundColor(Color.WHITE);
        swatch.setOnClickListener(v -> showColorPicker(swatch));
        sendPanel.addView(swatch, new LinearLayout.LayoutParams(dp(32), dp(32)));
        sendPanel.addView(button("发送", v -> sendDanmaku(input)));
        bottom.addView(sendPanel);

        controls = new LinearLayout(this);
        controls.setOrientation(LinearLayout.VERTICAL);
        controls.setBackgroundColor(0x99000000);
        progressBar = new ProgressBarView(this);
        progressBar.setOnSeekListener(progress -> {
            long duration = player.getDuration();
            // Progress is in thousandths of the duration: 250 on a 120000 ms video seeks to 30000
            // ms. An unknown or zero duration ignores the seek.
            if (duration > 0) player.seekTo(duration * progress / 1000);
            scheduleHide();
        });
        controls.addView(progressBar, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        playPauseBtn = new ImageView(this);
        playPauseBtn.setImageResource(R.drawable.ic_play);
        playPauseBtn.setFocusable(true);
        playPauseBtn.setOnClickListener(v -> {
            // Pauses only when playback is requested and not at the end; otherwise play() also
            // restarts an ended episode.
            if (player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED) player.pause(); else play();
        });
        row.addView(playPauseBtn, new LinearLayout.LayoutParams(dp(40), dp(40)));
        timeText = new TextView(this);
        timeText.setTextColor(Color.WHITE);
        timeText.setText("00:00 / 00:00");
        row.addView(timeText, new LinearLayout.LayoutParams(0, -2, 1));
        row.addView(button("弹幕开", v -> {
            // The label shows the state after toggling.
            danmakuView.setDanmakuOn(!danmakuView.isDanmakuOn());
            ((Button) v).setText(danmakuView.isDanmakuOn() ? "弹幕开" : "弹幕关");
        }));
        row.addView(button("发弹幕", v ->
                sendPanel.setVisibility(sendPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE)));
        row.addView(button("投屏", v -> showCastDialog()));
        controls.addView(row);
        bottom.addView(controls);
        root.addView(bottom, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));

        // Tapping anywhere outside the controls shows them and restarts the four-second hide
        // timer.
        root.setOnClickListener(v -> {
            controls.setVisibility(View.VISIBLE);
            scheduleHide();
        });
        setContentView(root);

        cacheDir = new File(getCacheDir(), "video");
        // The m3u8 and ts subfolders are created before any data source is built on cacheDir.
        new File(cacheDir, "m3u8").mkdirs();
        new File(cacheDir, "ts").mkdirs();
        player = new ExoPlayer.Builder(this).build();
        player.setVideoSurfaceView(surface);
        player.addListener(new PlayerListener(this));
        // Playback starts as soon as the player is prepared and has buffered enough.
        player.setPlayWhenReady(true);
        startEpisode();
    }

    private Button button(String text, View.OnClickListener l) {
        Button b = new Button(this);
        b.setText(text);
        b.setAllCaps(false);
        b.setTextSize(12);
        b.setOnClickListener(l);
        return b;
    }

    /** Plays on; an ended episode starts again from 0. */
    private void play() {
        if (player.getPlaybackState() == Player.STATE_ENDED) player.seekTo(0);
        player.play();
    }

    private void startEpisode() {
        titleText.setText(title + (episode != null ? "  " + episode : ""));
        loading.setVisibility(View.VISIBLE);
        // Every data source the factory creates wraps a new HTTP source in SegmentCacheDataSource
        // over cacheDir.
        DataSource.Factory factory = () -> new SegmentCacheDataSource(
                new DefaultHttpDataSource.Factory().createDataSource(), cacheDir);
        MediaItem item = MediaItem.fromUri(url);
        // Any url containing ".m3u8", even in its query, is played as HLS; everything else is
        // played as a progressive stream.
        MediaSource source = url.contains(".m3u8")
                ? new HlsMediaSource.Factory(factory).createMediaSource(item)
                : new ProgressiveMediaSource.Factory(factory).createMediaSource(item);
        // Replacing the media source lets playNextEpisode reuse the same player.
        player.setMediaSource(source);
        player.prepare();
    }

    private void onTick() {
        // Dropping any pending tick first keeps a single chain, even when triggerProgressTick
        // calls this from outside.
        handler.removeCallbacks(tick);
        if (player == null) return;
        long pos = player.getCurrentPosition();
        long duration = player.getDuration();
        if (duration > 0) {
            // Both levels are per mille: at 30000 ms played and 60000 ms buffered of 120000 ms,
            // they are 250 and 500.
            progressBar.setLevels((int) (pos * 1000 / duration), (int) (player.getBufferedPosition() * 1000 / duration));
            timeText.setText(format(pos) + " / " + format(duration));
        }
        // Danmaku is updated on every tick, even while the duration is still unknown.
        danmakuView.updatePlayback(pos, player.isPlaying());
        handler.postDelayed(tick, TICK_MS);
    }

    private static String format(long ms) {
        long s = ms / 1000;
        // Minutes do not wrap into hours: 3725000 ms shows as "62:05".
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    private void scheduleHide() {
        handler.removeCallbacks(hide);
        // Removing the pending hide first means only the latest interaction counts.
        handler.postDelayed(hide, HIDE_DELAY_MS);
    }

    private void savePosition() {
        // Until PlayerListener has restored the saved position, the player's ~0 must not replace it.
        if (player == null || vid == null || !positionRestored) return;
        // Defaults to on, matching the switch default in MainActivity's settings dialog.
        if (!getSharedPreferences("player_settings", MODE_PRIVATE).getBoolean("position_history_on", true)) return;
        // Example key: vid "42" at episodeIndex 3 becomes "42|ep3|pos", the suffix MainActivity's
        // progress clearing looks for.
        getSharedPreferences("history", MODE_PRIVATE).edit()
                .putLong(vid + "|ep" + episodeIndex + "|pos", player.getCurrentPosition()).apply();
    }

    private void sendDanmaku(EditText input) {
        String text = input.getText().toString().trim();
        // Input that is empty after trimming is ignored.
        if (text.isEmpty()) return;
        long pos = player.getCurrentPosition();
        // The same text, colour, position, size and time go to the server and into the local view,
        // and the episode number is sent zero-based.
        DanmakuView.sendDanmaku(this, ApiClient.BASE_URL, vid, inSourceEpisodeNum - 1, text, sendColor, "right", "25px", pos);
        danmakuView.insertLocalDanmaku(text, sendColor, "right", "25px", pos);
        input.setText("");
    }

    private void showColorPicker(View swatch) {
        ColorPickerView picker = new ColorPickerView(this);
        // The picker opens on the colour currently chosen.
        picker.setColor(Color.parseColor(sendColor));
        picker.setOnColorChanged(new ColorChangeHandler(this, swatch));
        FrameLayout box = new FrameLayout(this);
        box.addView(picker, new FrameLayout.LayoutParams(dp(260), dp(220), Gravity.CENTER));
        new AlertDialog.Builder(this).setTitle("弹幕颜色").setView(box).setPositiveButton("确定", null).show();
    }

    private void showCastDialog() {
        ArrayList<DlnaDevice> devices = new ArrayList<>();
        ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // Only one scan runs at a time; a new dialog stops the previous scanner.
        if (scanner != null) scanner.stop();
        DlnaScanner search = scanner = new DlnaScanner();
        // The dismiss listener stops its own local scanner rather than the field, so closing an
        // old dialog cannot stop a newer scan.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择投屏设备（搜索中…）")
                .setAdapter(names, (d, which) -> castTo(devices.get(which)))
                .setNegativeButton("取消", null).setOnDismissListener(d -> search.stop()).show();
        // One second past the scan window, an empty device list changes the title to a not-found
        // message.
        handler.postDelayed(() -> {
            if (devices.isEmpty()) dialog.setTitle("未找到投屏设备");
        }, DlnaScanner.SCAN_MS + 1000);
        scanner.start(device -> {
            // Renderers without a control URL cannot be cast to and are left out, which keeps
            // devices and names at the same indexes.
            if (device.controlUrl == null || isFinishing()) return;
            devices.add(device);
            names.add(device.name);
            dialog.setTitle("选择投屏设备");
        });
    }

    private void castTo(DlnaDevice device) {
        scanner.stop();
        // Local playback pauses so the phone and the renderer do not play together.
        player.pause();
        // Only one controller is kept; the previous one is released before casting again.
        if (dlnaController != null) dlnaController.release();
        dlnaController = new DlnaController(device.controlUrl);
        castStatus.setText("正在投屏到 " + device.name);
        PlaybackStateListener status = new PlaybackStateListener() {
            @Override public void onPlaybackStopped() { castStatus.setText("投屏已结束"); }

            @Override public void onCastFailed(Exception e) { castStatus.setText("投屏失败: " + e.getMessage()); }
        };
        GlobalExecutors.submit(() -> {
            try {
                // The relay is created once per activity, reused for later casts and stopped in
                // onDestroy.
                if (relay == null) relay = new HlsRelayServer();
                relay.start();
                dlnaController.cast(relay.relayUrl(url), title, status);
            } catch (Exception e) {
                // Start and cast errors go back to the main thread and appear in castStatus.
                runOnUiThread(() -> status.onCastFailed(e));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves when the activity leaves the foreground, in addition to the periodic save.
        savePosition();
    }

    @Override
    public void onDestroy() {
        // Clears tick, hide and save first, so none of them runs against a released player.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        if (danmakuView != null) danmakuView.release();
        if (scanner != null) scanner.stop();
        if (dlnaController != null) {
            dlnaController.stop();
            dlnaController.release();
        }
        if (relay != null) relay.stop();
        super.onDestroy();
    }

    // 供 PlayerListener / PlaybackRunnable / ColorPickerView 回调
    public static ImageView getPlayPauseBtn(PlayerActivity a) { return a.playPauseBtn; }

    public static View getCenterPlayBtn(PlayerActivity a) { return a.centerPlayBtn; }

    public static View getLoading(PlayerActivity a) { return a.loading; }

    public static long getBufferingStart(PlayerActivity a) { return a.bufferingStart; }

    public static void setBufferingStart(PlayerActivity a, long t) { a.bufferingStart = t; }

    public static String getVid(PlayerActivity a) { return a.vid; }

    public static boolean getPositionRestored(PlayerActivity a) { return a.positionRestored; }

    /**
     * Allows savePosition to write again for the current episode.
     */
    public static void markPositionRestored(PlayerActivity a) { a.positionRestored = true; }

    public static int getEpisodeIndex(PlayerActivity a) { return a.episodeIndex; }

    public static ExoPlayer getPlayer(PlayerActivity a) { return a.player; }

    public static DanmakuView getDanmakuView(PlayerActivity a) { return a.danmakuView; }

    public static int getInSourceEpisodeNum(PlayerActivity a) { return a.inSourceEpisodeNum; }

    public static void triggerProgressTick(PlayerActivity a) { a.onTick(); }

    public static void triggerScheduleHide(PlayerActivity a) { a.scheduleHide(); }

    public static void triggerStartSavePosition(PlayerActivity a) {
        // Restarts the save loop: any pending save is dropped, so repeated calls keep one chain,
        // and the first save runs SAVE_MS later.
        a.handler.removeCallbacks(a.save);
        a.handler.postDelayed(a.save, SAVE_MS);
    }

    public static void applyPickedColor(PlayerActivity a, View target, int color) {
        target.setBackgroundColor(color);
        // Alpha is masked off: 0xFFFF0000 is stored as "#ff0000".
        a.sendColor = String.format("#%06x", color & 0xFFFFFF);
    }

    /** 记录观看历史：最新在前，每部影片一条，最多 50 条 */
    public static void recordHistory(PlayerActivity a) {
        synchronized (PlayerActivity.class) {
            SharedPreferences prefs = a.getSharedPreferences("history", MODE_PRIVATE);
            try {
                JSONArray old = new JSONArray(prefs.getString(MainActivity.HISTORY_KEY, "[]"));
                JSONArray list = new JSONArray();
                list.put(new JSONObject().put("vid", a.vid).put("title", a.title).put("episode", a.episode));
                for (int i = 0; i < old.length() && list.length() < 50; i++) {
                    if (!a.vid.equals(old.getJSONObject(i).optString("vid"))) list.put(old.get(i));
                }
                prefs.edit().putString(MainActivity.HISTORY_KEY, list.toString()).apply();
            } catch (Exception ignored) {
            }
        }
    }

    /** 同一播放源的下一集；已是最后一集则不动 */
    public static void playNextEpisode(PlayerActivity a) {
        // No player, no episode list or an unknown index means there is no next episode to find.
        if (a.player == null || a.episodesJson == null || a.episodeIndex < 0) return;
        try {
            JSONArray eps = new JSONArray(a.episodesJson);
            String flag = eps.getJSONObject(a.episodeIndex).optString("flag");
            // Searches forward for the first entry with the same flag: with flags [a, a, b, a] at
            // index 1, entry 2 is skipped and entry 3 is chosen.
            for (int i = a.episodeIndex + 1; i < eps.length(); i++) {
                JSONObject e = eps.getJSONObject(i);
                if (!e.optString("flag").equals(flag)) continue;
                // Saves before the index changes, so the position is stored under the episode
                // being left.
                a.savePosition();
                a.url = e.optString("url");
                a.episode = e.optString("name");
                a.episodeIndex = i;
                a.inSourceEpisodeNum++;
                // Blocks saving until the new episode's position has been restored.
                a.positionRestored = false;
                a.startEpisode();
                return;
            }
        } catch (Exception ignored) {
        }
    }
}
