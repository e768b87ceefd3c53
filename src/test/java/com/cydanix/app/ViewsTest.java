/*
 * Exercises custom views alone or inside their activities: the colour picker, the progress bar,
 * FocusScrollView in DetailActivity and MainRecyclerView in MainActivity. setUp starts the
 * catalogue server because the activities load data when they are created. The touch helper builds
 * events with the current uptime for both the down time and the event time.
 */
package com.cydanix.app;

import static com.cydanix.app.StubServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorChangeHandler;
import unnamed.FocusScrollView;
import unnamed.MainRecyclerView;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    @Before
    public void setUp() throws Exception {
        StubServers.catalogue();
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void colorPickerPicksTheColourUnderATouchForItsTarget() {
        // Created without an intent only to give ColorChangeHandler its activity; the handler
        // paints the picked colour as the swatch background.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).create().get();
        ColorPickerView picker = new ColorPickerView(RuntimeEnvironment.getApplication());
        View swatch = new View(RuntimeEnvironment.getApplication());
        picker.setOnColorChanged(new ColorChangeHandler(player, swatch));
        picker.layout(0, 0, 400, 400);
        picker.setColor(Color.WHITE);
        // On a 400x400 picker starting from white, a touch near the top-right corner returns true
        // and gives near pure red.
        assertTrue(picker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 390, 10)));
        int picked = ((ColorDrawable) swatch.getBackground()).getColor();
        assertTrue(Color.red(picked) > 240 && Color.green(picked) < 10 && Color.blue(picked) < 10);
        // A touch at the bottom middle is not handled, and the swatch keeps the red.
        assertFalse(picker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 399)));
        assertEquals(picked, ((ColorDrawable) swatch.getBackground()).getColor());
    }

    @Test
    public void progressBarSeeksToTheTouchedLevelAndClampsLevels() {
        ProgressBarView bar = new ProgressBarView(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(bar);
        List<Integer> seeks = new ArrayList<>();
        bar.setOnSeekListener(seeks::add);
        bar.layout(0, 0, 300, 40);
        // The track starts 4 px plus 7 dp in from each side. A touch a quarter of the way along it
        // gives level 250. A move to x 500 past the end clamps to 1000, and the up adds no seek,
        // so the list is [250, 1000].
        float inset = 4 + 7 * bar.getResources().getDisplayMetrics().density;
        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, inset + (300 - 2 * inset) / 4, 20));
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 500, 20));
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 20));
        assertEquals(List.of(250, 1000), seeks);
        // setLevels clamps the negative progress to 0.
        bar.setLevels(-20, 5000);
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void focusScrollViewTakesVerticalFocusFromOutsideToItsFirstVisibleFocusable() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("id", "0");
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, i).setup().visible().get();
        Button first = new Button(a);
        Button second = new Button(a);
        // Two buttons are added to the scroll view's root, and a third one outside it in the
        // content frame.
        DetailActivity.getRoot(a).addView(first);
        DetailActivity.getRoot(a).addView(second);
        View outside = new Button(a);
        ((FrameLayout) a.findViewById(android.R.id.content)).addView(outside);
        FocusScrollView scroll = StubServers.byType(a.findViewById(android.R.id.content), FocusScrollView.class);
        waitFor(() -> first.getHeight() > 0);
        // Coming from outside, down enters at the first button and up enters at the second, the
        // one nearest that edge.
        assertSame(first, scroll.focusSearch(outside, View.FOCUS_DOWN));
        assertSame(second, scroll.focusSearch(outside, View.FOCUS_UP));
    }

    @Test
    public void mainGridTakesFocusFromAboveAndLoadsMoreOnDownAtTheEnd() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        MainRecyclerView grid = StubServers.byType(a.findViewById(android.R.id.content), MainRecyclerView.class);
        waitFor(() -> grid.getChildCount() > 0);
        View button = StubServers.find(a.findViewById(android.R.id.content), "搜索");
        // Down from the search button enters the grid at its first card.
        assertSame(grid.getChildAt(0), grid.focusSearch(button, View.FOCUS_DOWN));
        grid.scrollBy(0, 100000);
        waitFor(() -> !grid.canScrollVertically(1));
        // At the end of the grid, D-pad down is consumed and starts the next page load, raising
        // the count from 20 to 40.
        assertTrue(grid.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertTrue(MainActivity.isLoadingMore(a));
        waitFor(() -> grid.getAdapter().getItemCount() == 40);
    }
}
