/*
 * Overlays time-synchronized comments on video playback. loadDanmaku fetches a JSON list on a
 * background executor into pool, which is kept sorted by time and guarded by its own lock because
 * the download thread fills it while the main-thread frame loop drains it. Each frame, items due
 * at the position reported through updatePlayback move into active. On their first frame they get
 * a free scrolling lane or a fixed top or bottom slot; they then move left and are dropped once
 * off screen or expired. onDraw paints them with an outline, the loop runs from the first
 * loadDanmaku until release, and sendDanmaku posts a new comment to the same backend.
 */
package com.cydanix.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.DanmakuItem;
import unnamed.FrameRunnable;

public class DanmakuView extends View {
    /**
     * Downloaded items in ascending time order, so frameStep only has to look at the head; every
     * access holds this list's lock.
     */
    private final List<DanmakuItem> pool = new ArrayList<>();
    /**
     * Items that are due or on screen; an item is placed on the first frame it is seen here.
     */
    private final List<DanmakuItem> active = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float density;
    /**
     * Seconds an item may lag behind the position and still be shown: at 100 s, an item timed 96.5
     * s is dropped.
     */
    private static final float LATE_SEC = 3f;
    /**
     * Lifetime of top and bottom items in playback milliseconds, counted from the position at
     * which they were placed.
     */
    private static final long FIXED_MS = 4000;

    private int vw, vh;
    /**
     * Position and play state come from updatePlayback; the frame loop advances nothing while
     * playing is false.
     */
    private long currentPosMs = 0;
    private boolean danmakuOn = true;
    private boolean playing = false;
    private long lastFrameTime = 0;
    private Runnable frameRunnable;
    /**
     * Key of the current set: loading the same key again is ignored, and a failed download clears
     * it so a retry fetches again.
     */
    private String lastId = "";

    private String debugUrl = "";

    private String defaultColor = "#ffffff";

    private float defaultSize = 18f;
    private String defaultType = "right";
    private float alpha = 0.8f;
    /**
     * Integer form of alpha used by the paints, 0.8 × 255 = 204; setAlpha keeps both in step.
     */
    private int alphaInt = 204;
    /**
     * Fraction of the usable height given to scrolling lanes.
     */
    private float displayArea = 0.2f;

    private int topOffsetPx = 0;
    /**
     * Seconds a scrolling item takes to cross one view width: at vw 1920 and 4.0 it moves 480 px
     * per second.
     */
    private float danmakuSpeed = 4.0f;
    /**
     * Delay in milliseconds between frames.
     */
    private int frameInterval = 16;

    /**
     * For each lane, the x of the right end of the last item placed there, moved left along with
     * the items; a lane takes a new item once this is back at the view's right edge.
     */
    private float[] laneRightEdge;

    public DanmakuView(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        density = getResources().getDisplayMetrics().density;
        // The outline paint strokes glyph edges; onDraw draws it beneath the fill.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dp2px(0.8f));
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    private float dp2px(float dp) {
        return dp * density;
    }

    public void loadDanmaku(String baseUrl, String danmakuId, int episode) {
        // Example: id "abc" and episode 3 give "abc-x-3 P1", the same player value that
        // sendDanmaku posts.
        String id = danmakuId + "-x-" + episode + " P1";
        if (id.equals(lastId)) return;
        lastId = id;
        // The lock is held because a download from an earlier call may still be writing to pool.
        synchronized (pool) {
            pool.clear();
        }
        active.clear();
        // Starting the loop is a no-op when it is already running.
        startFrameLoop();

        // 从后端加载弹幕
        GlobalExecutors.submit(() -> downloadDanmaku(baseUrl, id));
    }

    private void downloadDanmaku(String baseUrl, String danmakuId) {
        try {
            // The key is URL-encoded, so its space becomes "+".
            String urlStr = baseUrl + "/js/player/dmplayer/dmku/index.php?ac=dm&id=" +
                    URLEncoder.encode(danmakuId, "UTF-8");
            debugUrl = urlStr;
            HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            // The "\A" delimiter makes the Scanner return the whole body as one token. An empty
            // body gives "", which JSONObject rejects, and the catch below handles that.
            java.util.Scanner s = new java.util.Scanner(conn.getInputStream(), "UTF-8")
                    .useDelimiter("\\A");
            String json = s.hasNext() ? s.next() : "";
            s.close();
            conn.disconnect();

            org.json.JSONObject root = new org.json.JSONObject(json);
            org.json.JSONArray arr = root.optJSONArray("danmuku");
            if (arr != null) {
                synchronized (pool) {
                    for (int i = 0; i < arr.length(); i++) {
                        // Each entry is an array: index 0 is time in seconds, 1 the display type,
                        // 2 the color, 4 the text and optional 7 a size such as "25px". Index 3 is
                        // not read, and entries shorter than five are skipped.
                        org.json.JSONArray d = arr.optJSONArray(i);
                if (d == null || d.length() < 5) continue;
                DanmakuItem item = new DanmakuItem();
                item.time = (float) d.optDouble(0);
                item.type = d.optString(1, defaultType);
                String rawColor = d.optString(2, defaultColor);
                item.textColor = parseColor(rawColor);

                // Dark text gets a gray outline and light text a black one.
                item.strokeColor = isDarkColor(item.textColor) ? 0xFF888888 : 0xFF000000;
                item.text = d.optString(4, "");
                try {
                    String szStr = d.optString(7, String.valueOf(defaultSize)).replace("px", "").trim();
                    item.textSize = Float.parseFloat(szStr);
                } catch (Exception e) {
                    item.textSize = defaultSize;
                }
                        item.hidden = false;
                        pool.add(item);
                    }
                    // Sorting after all additions restores the order frameStep relies on, even
                    // when the server's list is unordered.
                    java.util.Collections.sort(pool, (left, right) -> Float.compare(left.time, right.time));
                }
            }
        } catch (Exception ignored) {
            // A failed download is fetched again by the next load of the same id.
            if (danmakuId.equals(lastId)) lastId = "";
        }
    }

    private static boolean isDarkColor(int color) {
        // Example: 0x336699 gives 15.249 + 59.874 + 17.442 ≈ 92.6, below 128, so it counts as
        // dark.
        double luma = 0.299 * ((color >> 16) & 0xFF)
                    + 0.587 * ((color >> 8) & 0xFF)
                    + 0.114 * (color & 0xFF);
        return luma < 128;
    }

    public void insertLocalDanmaku(String text, String color, String mode, String size, long offsetMs) {
        DanmakuItem item = new DanmakuItem();
        // The offset is converted to seconds to match the pool times. The item goes straight into
        // active, not the pool. A null or unparseable size falls back to the default size.
        item.time = offsetMs / 1000.0f;
        item.type = mode != null ? mode : defaultType;
        item.textColor = parseColor(color != null ? color : defaultColor);
        item.strokeColor = isDarkColor(item.textColor) ? 0xFF888888 : 0xFF000000;
        item.text = text;
        try {
            String szStr = size.replace("px", "").trim();
            item.textSize = Float.parseFloat(szStr);
        } catch (Exception e) {
            item.textSize = defaultSize;
        }
        item.hidden = false;
        // Bypasses pool and the LATE_SEC check; it is placed on the next frame while playing.
        active.add(item);
    }

    public static void sendDanmaku(final Context context, final String host, final String token,
                                    final int episode, final String text, final String color,
                                    final String mode, final String size, final long timeMs) {
        GlobalExecutors.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Built like the load key in loadDanmaku, so a sent comment joins the list
                    // that loadDanmaku requests for the same token and episode.
                    String dmId = token + "-x-" + episode;
                    org.json.JSONObject body = new org.json.JSONObject();
                    body.put("player", dmId + " P1");
                    body.put("text", text);
                    // Color goes out in rgb() form and time in seconds, forms that parseColor and
                    // the pool handle when the list is loaded.
                    body.put("color", hexToRgb(color));
                    body.put("type", mode);
                    body.put("size", size);
                    body.put("time", timeMs / 1000.0);

                    String urlStr = host + "/js/player/dmplayer/dmku/index.php";
                    HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
                    conn.getOutputStream().flush();
                    // Opening the response stream completes the exchange; the body is not read,
                    // and any failure is dropped.
                    conn.getInputStream().close();
                } catch (Exception e) {
                    // 静默忽略
                }
            }
        });
    }

    private static String hexToRgb(String hex) {
        try {
            // Example: "#ff8800" gives "rgb(255, 136, 0)"; alpha is dropped and an unparseable
            // string yields white.
            int c = Color.parseColor(hex);
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            return String.format("rgb(%d, %d, %d)", r, g, b);
        } catch (Exception e) {
            return "rgb(255, 255, 255)";
        }
    }

    public void updatePlayback(long posMs, boolean isPlaying) {
        // The only source of the position and play state that frameStep and onDraw use.
        currentPosMs = posMs;
        playing = isPlaying;
    }

    private void startFrameLoop() {
        // Guards against running a second loop; resetting lastFrameTime keeps the first frame's dt
        // small.
        if (frameRunnable != null) return;
        lastFrameTime = System.nanoTime();
        frameRunnable = new FrameRunnable(0, this);
        handler.post(frameRunnable);
    }

    // 供 FrameRunnable 回调
    public static void runFrame(DanmakuView view) {
        // A static entry point that lets FrameRunnable drive the private frameStep.
        view.frameStep();
    }

    /**
     * One frame: items whose time has come leave the pool for the active list and are placed,
     * scrolling items and the lanes' right edges move left by the elapsed distance, items that
     * left the screen (fixed ones after FIXED_MS) are dropped. Nothing moves while paused.
     */
    private void frameStep() {
        // release nulls frameRunnable, so a step already under way ends here without reposting.
        if (frameRunnable == null) return;
        long now = System.nanoTime();
        float dt = (now - lastFrameTime) / 1e9f;
        lastFrameTime = now;
        if (playing && danmakuOn) {
            float posSec = currentPosMs / 1000f;
            synchronized (pool) {
                while (!pool.isEmpty() && pool.get(0).time <= posSec) {
                    DanmakuItem item = pool.remove(0);
                    // Items far behind the position (after a seek) are skipped, not flooded in.
                    if (posSec - item.time <= LATE_SEC) active.add(item);
                }
            }
            // Lane edges shift by the same vw / danmakuSpeed × dt that scrolling items move, so
            // each edge keeps tracking its item.
            float dx = vw / danmakuSpeed * dt;
            if (laneRightEdge != null) {
                for (int i = 0; i < laneRightEdge.length; i++) laneRightEdge[i] = Math.max(0, laneRightEdge[i] - dx);
            }
            for (java.util.Iterator<DanmakuItem> it = active.iterator(); it.hasNext(); ) {
                DanmakuItem item = it.next();
                // When first seen, an item is placed and stamped with the current position, and it
                // does not move on that frame.
                if (item.shownAtMs < 0) {
                    item.shownAtMs = currentPosMs;
                    placeDanmaku(item);
                } else if (item.speed > 0) {
                    item.x -= item.speed * dt;
                }
                // Scrolling items leave once they are fully past the left edge, and fixed ones
                // after FIXED_MS of playback; items hidden during placement go out here on the
                // same frame.
                boolean gone = item.speed > 0 ? item.x + item.textWidth < 0 : currentPosMs - item.shownAtMs > FIXED_MS;
                if (item.hidden || gone) it.remove();
            }
            invalidate();
        }
        // The loop reposts even while paused or turned off, so dt stays about one interval when
        // playback resumes.
        handler.postDelayed(frameRunnable, frameInterval);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw starts from a fully transparent canvas; when off or paused, nothing else is
        // drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (!danmakuOn || !playing) return;

        for (DanmakuItem item : active) {
            if (item.hidden) continue;
            float textSize = dp2px(item.textSize);

            // The outline is drawn first and the fill over it, so only the outer part of the
            // stroke stays visible.
            strokePaint.setColor(item.strokeColor);
            strokePaint.setAlpha(alphaInt);
            strokePaint.setTextSize(textSize);
            canvas.drawText(item.text, item.x, item.y, strokePaint);

            paint.setColor(item.textColor);
            paint.setAlpha(alphaInt);
            paint.setTextSize(textSize);
            canvas.drawText(item.text, item.x, item.y, paint);
        }
    }

    private void placeDanmaku(DanmakuItem item) {
        // Before the view has a size, the item is hidden and dropped on the same frame.
        if (vw <= 0 || vh <= 0) { item.hidden = true; return; }

        paint.setTextSize(dp2px(item.textSize));
        paint.getTextBounds(item.text, 0, item.text.length(), textBounds);
        // 8 dp of padding is added to the measured width.
        item.textWidth = textBounds.width() + dp2px(8);

        float textHeight = textBounds.height() + dp2px(6);

        switch (item.type) {
            case "top":
                // Top and bottom items are centered horizontally, 50 dp below the top or 70 dp
                // above the bottom, and do not move.
                item.x = vw / 2f - item.textWidth / 2f;
                item.y = dp2px(50);
                item.speed = 0;
                return;
            case "bottom":
                item.x = vw / 2f - item.textWidth / 2f;
                item.y = vh - dp2px(70);
                item.speed = 0;
                return;
        }

        item.speed = vw / danmakuSpeed;

        // 轨道基于 topOffsetPx 缩小后的可用区域计算
        float availableTop = topOffsetPx + Math.max(dp2px(4), textHeight);
        float availableBottom = vh - textHeight;
        if (availableBottom < availableTop) availableBottom = vh - dp2px(4);
        float availableHeight = availableBottom - availableTop;
        float displayHeight = Math.max(textHeight, availableHeight * displayArea);
        int lanes = (int) (displayHeight / textHeight);
        lanes = Math.max(1, lanes);

        // A change in lane count replaces the array and forgets every lane's edge, so all new
        // lanes start free.
        if (laneRightEdge == null || laneRightEdge.length != lanes) {
            laneRightEdge = new float[lanes];
        }

        for (int lane = 0; lane < lanes; lane++) {
            float startX = vw;
            // A lane is free once its last item's right end is within 1 px of the view's right
            // edge, that is, once that item is fully on screen; lanes are scanned from the top.
            if (laneRightEdge[lane] <= startX + 1) {
                // The item starts one text width beyond the right edge, which leaves that gap
                // behind the previous item in the lane.
                item.x = startX + item.textWidth;
                float baseY = availableTop + lane * textHeight;
                // y is the text baseline, clamped to the usable band.
                item.y = Math.max(availableTop, Math.min(availableBottom, baseY));
                laneRightEdge[lane] = item.x + item.textWidth;
                return;
            }
        }
        // With every lane busy, the item is hidden and never shown.
        item.hidden = true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the size is stored; items already placed keep their positions, and lanes are
        // recounted at the next placement.
        vw = w;
        vh = h;
    }

    public void setDanmakuOn(boolean on) {
        danmakuOn = on;
        // Turning off empties active but not pool, and pool is not drained while off, so after
        // turning back on, items more than LATE_SEC behind are skipped.
        if (!on) active.clear();
        invalidate();
    }

    public boolean isDanmakuOn() {
        return danmakuOn;
    }

    public void setDefaultColor(String color) {
        defaultColor = color;
    }

    public void setDefaultSize(float size) {
        defaultSize = size;
    }

    public void setDefaultType(String type) {
        defaultType = type;
    }

    @Override
    public void setAlpha(float a) {
        alpha = a;
        // Overrides View.setAlpha without calling it, so the view's own opacity is unchanged and
        // the value only reaches the paints; 0.5 gives 127.
        alphaInt = (int) (a * 255);
        invalidate();
    }

    public void setDisplayArea(float area) {
        displayArea = area;
    }

    public void setTopOffset(int px) {
        topOffsetPx = px;
    }

    public void setSpeed(float s) {
        // Newly placed items use the new value and items already moving keep their speed, while
        // lane edges follow the new value at once.
        danmakuSpeed = s;
    }

    private int parseColor(String c) {
        try {
            if (c.startsWith("rgb")) {
                // "rgb(255, 136, 0)" becomes "255,136,0", and for "rgba(1,2,3,0.5)" only the first
                // three parts are used. Other strings go to Color.parseColor, and any failure,
                // including null, gives white.
                String nums = c.replaceAll("[^0-9,]", "");
                String[] parts = nums.split(",");
                if (parts.length >= 3) {
                    int r = Integer.parseInt(parts[0].trim());
                    int g = Integer.parseInt(parts[1].trim());
                    int b = Integer.parseInt(parts[2].trim());
                    return Color.rgb(r, g, b);
                }
            }
            return Color.parseColor(c);
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    public void release() {
        // Removes pending frames, and nulling frameRunnable lets a later loadDanmaku start a fresh
        // loop; a download already running is not stopped.
        handler.removeCallbacksAndMessages(null);
        frameRunnable = null;
    }

}
