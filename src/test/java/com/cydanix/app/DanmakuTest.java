/*
 * Tests DanmakuView alone and inside PlayerActivity against the catalogue server. Comments are
 * fetched into a pool, move to an active list when playback reaches them, slide left, and are
 * removed when comments are turned off. The private pool and active lists are read by reflection,
 * and named scans them while holding the list's lock. One test renders a real frame to measure
 * drawn alpha. Another sends a comment with a colour picked in the dialog and reads it back from
 * the server.
 */
package com.cydanix.app;

import static com.cydanix.app.StubServers.find;
import static com.cydanix.app.StubServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import unnamed.DanmakuItem;

@RunWith(RobolectricTestRunner.class)
public class DanmakuTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = StubServers.catalogue();
    }

    /**
     * Gives the live list object the field refers to, so later waits see items added after this
     * call.
     */
    private static List<DanmakuItem> items(DanmakuView view, String name) {
        return StubServers.field(view, name);
    }

    /**
     * The 800x450 layout sets the width that the later x < 800 checks compare against; loadDanmaku
     * starts the fetch for this vid from the server.
     */
    private DanmakuView loaded(String vid) throws Exception {
        DanmakuView view = new DanmakuView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 800, 450);
        view.loadDanmaku(base, vid, 0);
        return view;
    }

    /**
     * First item whose text matches exactly, or null. The list's monitor is held while iterating.
     */
    private static DanmakuItem named(List<DanmakuItem> list, String text) {
        synchronized (list) {
            for (DanmakuItem d : list) if (d.text.equals(text)) return d;
        }
        return null;
    }

    @Test
    public void commentsLoadBecomeActiveAtTheirTimeMoveLeftAndSwitchOff() throws Exception {
        DanmakuView view = loaded("48");
        List<DanmakuItem> pool = items(view, "pool");
        // The pool fills only once the fetch answer has been parsed.
        waitFor(() -> named(pool, "画面真好") != null);
        // At 1600 ms and playing, "画面真好" joins the active list and enters the screen. "这一段不错" is
        // not yet active at this time.
        view.updatePlayback(1600, true);
        List<DanmakuItem> active = items(view, "active");
        waitFor(() -> named(active, "画面真好") != null && named(active, "画面真好").x < 800);
        DanmakuItem item = named(active, "画面真好");
        float x = item.x;
        // "前排" has speed 0, so it stays where it is drawn instead of moving.
        assertTrue(named(active, "前排").speed == 0);
        // Comparing against the saved x shows the item keeps moving left by more than 50 px as
        // looper time passes.
        waitFor(() -> item.x < x - 50);
        assertEquals(null, named(active, "这一段不错"));

        view.setDanmakuOn(false);
        // Turning comments off empties the active list at once, with no looper time in between.
        assertTrue(active.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settersShapeWhereHowFastAndHowSeeThroughCommentsRun() throws Exception {
        DanmakuView view = loaded("1");
        // Speed 2 gives the item a speed of 400, top offset 120 keeps y at or below that line, and
        // #00ff00 becomes opaque 0xFF00FF00 for a comment sent with a null colour.
        view.setSpeed(2f);
        view.setTopOffset(120);
        view.setDisplayArea(1f);
        view.setAlpha(0.25f);
        view.setDefaultColor("#00ff00");
        view.updatePlayback(0, true);
        view.insertLocalDanmaku("设置", null, "right", "18px", 0);
        DanmakuItem item = named(items(view, "active"), "设置");
        waitFor(() -> item.shownAtMs >= 0);
        assertEquals(400f, item.speed, 0.01f);
        assertTrue(item.y >= 120);
        assertEquals(0xFF00FF00, item.textColor);
        // Waiting until x is below 500 puts the text fully inside the 800 px frame before drawing.
        waitFor(() -> item.x < 500);
        Bitmap frame = Bitmap.createBitmap(800, 450, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        int alpha = 0;
        // ">>> 24" takes the top byte unsigned. View alpha 0.25 scales 255 to about 64, so the
        // brightest pixel stays under 128.
        for (int x = 0; x < 800; x++) for (int y = 0; y < 450; y++) alpha = Math.max(alpha, frame.getPixel(x, y) >>> 24);
        assertTrue(alpha > 0 && alpha < 128); // stroke and fill at 64 each
    }

    @Test
    public void commentSentWithAPickedColourComesBackFromTheServer() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("url", base + "/media/index.m3u8").putExtra("title", "T")
                .putExtra("vid", "31").putExtra("episodeIndex", 0).putExtra("inSourceEpisodeNum", 1);
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, i).setup().visible().get();
        View content = a.findViewById(android.R.id.content);
        // Opens the send bar; the colour button is the second child beside the text input.
        find(content, "发弹幕").performClick();
        EditText input = StubServers.byType(content, EditText.class);
        View colour = ((android.view.ViewGroup) input.getParent()).getChildAt(1);
        colour.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ColorPickerView picker = StubServers.byType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ColorPickerView.class);
        waitFor(() -> picker.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // A touch near the picker's top-right corner picks a strong red, which the final check
        // expects back from the server.
        picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() - 20, 20, 0));

        input.setText("红色弹幕");
        find(content, "发送").performClick();
        // The sent comment shows in the player's active list at once, before any answer from the
        // server.
        assertTrue(named(items(PlayerActivity.getDanmakuView(a), "active"), "红色弹幕") != null);
        DanmakuItem sent = null;
        // Up to 100 tries, each loading a fresh view for vid 31 and waiting 200 ms. The server is
        // polled for about 20 s until it returns the comment.
        for (int k = 0; k < 100 && sent == null; k++) {
            List<DanmakuItem> pool = items(loaded("31"), "pool");
            Thread.sleep(200);
            sent = named(pool, "红色弹幕");
        }
        int colourSent = sent.textColor;
        // Red channel above 200, with green and blue below 60.
        assertTrue((colourSent >> 16 & 0xFF) > 200 && (colourSent >> 8 & 0xFF) < 60 && (colourSent & 0xFF) < 60);
    }
}
