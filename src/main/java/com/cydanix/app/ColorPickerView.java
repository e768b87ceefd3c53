/*
 * Renders an HSV color picker: a saturation/value square above a hue bar, with markers at the
 * current color and a small preview swatch. onSizeChanged lays out both rectangles, and onDraw
 * paints them from the shared hsv array. Touches inside either rectangle rewrite the matching hsv
 * components and redraw. They then hand the new color, with the listener's activity and target, to
 * PlayerActivity.applyPickedColor. setColor replaces the state without reporting it, and the
 * rectangles stay empty until the first onSizeChanged.
 */
package com.cydanix.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import unnamed.ColorChangeHandler;
import unnamed.ColorChangeListener;

public class ColorPickerView extends View {

    /**
     * Hue in degrees 0..360, then saturation and value in 0..1; starts at fully saturated,
     * full-brightness red and is overwritten in place by setColor and by touches.
     */
    private float[] hsv = {0f, 1f, 1f};
    private final Paint paint = new Paint();
    private final Rect svRect = new Rect();
    private final Rect hueRect = new Rect();
    private float svRadius, hueRadius;
    private ColorChangeListener listener;

    public ColorPickerView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    private float dp2px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // SV gradient base
        paint.setShader(null);
        // The base fill is the pure hue; the white-to-transparent overlay lowers saturation toward
        // the left and the transparent-to-black overlay lowers value toward the bottom.
        paint.setColor(Color.HSVToColor(new float[]{hsv[0], 1f, 1f}));
        canvas.drawRoundRect(svRect.left, svRect.top, svRect.right, svRect.bottom, svRadius, svRadius, paint);

        LinearGradient grad = new LinearGradient(svRect.left, 0, svRect.right, 0,
                new int[]{Color.WHITE, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
        paint.setShader(grad);
        canvas.drawRoundRect(svRect.left, svRect.top, svRect.right, svRect.bottom, svRadius, svRadius, paint);

        LinearGradient gradV = new LinearGradient(0, svRect.top, 0, svRect.bottom,
                new int[]{Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
        paint.setShader(gradV);
        canvas.drawRoundRect(svRect.left, svRect.top, svRect.right, svRect.bottom, svRadius, svRadius, paint);

        paint.setShader(null);
        // The marker uses the same mapping as touches: saturation 0.5 on a 200 px wide square
        // starting at x 8 gives cx 108, and value 1 sits on the top edge.
        float cx = svRect.left + hsv[1] * svRect.width();
        float cy = svRect.top + (1f - hsv[2]) * svRect.height();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp2px(2.5f));
        // A white inner ring and a black outer ring keep the marker visible on both light and dark
        // areas.
        canvas.drawCircle(cx, cy, dp2px(8), paint);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(dp2px(1));
        canvas.drawCircle(cx, cy, dp2px(9), paint);
        paint.setStyle(Paint.Style.FILL);

        // Hue bar
        if (hueGrad == null || hueGradLeft != hueRect.left || hueGradRight != hueRect.right) {
            hueGrad = new LinearGradient(hueRect.left, 0, hueRect.right, 0,
                    HUE_COLORS, null, Shader.TileMode.CLAMP);
            hueGradLeft = hueRect.left;
            hueGradRight = hueRect.right;
        }
        paint.setShader(hueGrad);
        canvas.drawRoundRect(hueRect.left, hueRect.top, hueRect.right, hueRect.bottom,
                hueRadius, hueRadius, paint);

        paint.setShader(null);
        // Hue 180 sits halfway along the bar.
        float hx = hueRect.left + (hsv[0] / 360f) * hueRect.width();
        float hy = hueRect.centerY();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp2px(2));
        canvas.drawCircle(hx, hy, dp2px(8), paint);
        paint.setStyle(Paint.Style.FILL);

        // Swatch of the full current color, 20 dp wide, right-aligned 4 dp inside the square's
        // right edge and just below its bottom.
        int previewColor = Color.HSVToColor(hsv);
        paint.setColor(previewColor);
        float px = svRect.right - dp2px(4);
        float py = svRect.bottom + dp2px(2);
        canvas.drawRect(px - dp2px(20), py + dp2px(2), px, py + dp2px(16), paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example at density 2 with a 400 by 300 view: pad is 16 and the bar is 56, so svRect is
        // (16,16,384,212) and hueRect is (16,228,384,284), with a 16 px gap between them.
        float pad = dp2px(8);
        float hueH = dp2px(28);
        svRect.set((int) pad, (int) pad, (int)(w - pad), (int)(h - hueH - pad * 2));
        hueRect.set((int) pad, (int)(h - hueH - pad), (int)(w - pad), (int)(h - pad));
        svRadius = dp2px(8);
        hueRadius = dp2px(4);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float ex = event.getX(), ey = event.getY();
        // Coordinates are truncated to int for Rect.contains, which excludes the right and bottom
        // edges; the clamps still keep each fraction inside 0..1.
        if (svRect.contains((int) ex, (int) ey)) {
            hsv[1] = Math.max(0f, Math.min(1f, (ex - svRect.left) / svRect.width()));
            // Value is inverted so the top row is full brightness.
            hsv[2] = 1f - Math.max(0f, Math.min(1f, (ey - svRect.top) / svRect.height()));
            invalidate();
            // The listener's own methods are not called; it is cast to ColorChangeHandler and its
            // fields are passed on, so it has to be that type.
            if (listener != null) {
                int color = Color.HSVToColor(hsv);
                ColorChangeHandler colorHandler = (ColorChangeHandler) listener;
                PlayerActivity.applyPickedColor(colorHandler.activity, colorHandler.target, color);
            }
            // Returning true consumes the event, so the view keeps receiving the move events of
            // the gesture and dragging updates the color continuously.
            return true;
        }
        if (hueRect.contains((int) ex, (int) ey)) {
            // Example: a touch a quarter of the way along the bar gives hue 90.
            hsv[0] = Math.max(0f, Math.min(360f, (ex - hueRect.left) / hueRect.width() * 360f));
            invalidate();
            if (listener != null) {
                int color = Color.HSVToColor(hsv);
                ColorChangeHandler colorHandler = (ColorChangeHandler) listener;
                PlayerActivity.applyPickedColor(colorHandler.activity, colorHandler.target, color);
            }
            return true;
        }
        // Touches outside both areas, including the gap between them, get the default handling.
        return super.onTouchEvent(event);
    }

    public void setColor(int color) {
        // Overwrites hsv in place and redraws without notifying the listener, so setting an
        // initial color does not trigger applyPickedColor.
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void setOnColorChanged(ColorChangeListener l) {
        listener = l;
    }

    /**
     * One fully saturated color per whole degree from 0 to 360, so both ends of the bar are red;
     * with null positions the stops are spread evenly.
     */
    private static final int[] HUE_COLORS = new int[361];
    private LinearGradient hueGrad;
    private int hueGradLeft = Integer.MIN_VALUE, hueGradRight = Integer.MIN_VALUE;
    static {
        for (int i = 0; i <= 360; i++)
            HUE_COLORS[i] = Color.HSVToColor(new float[]{i, 1f, 1f});
    }
}
