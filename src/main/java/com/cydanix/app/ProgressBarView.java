/*
 * Draws a horizontal seek bar on a 0–1000 scale: a full-width track, a cached-level bar and a
 * played-level bar over it, and a round thumb at the played position. Callers set both levels
 * through setLevels, while a touch drag rewrites the played level directly and reports it to the
 * SeekListener. onDraw and onTouchEvent derive the same end inset from density, so a touch maps to
 * the spot where the thumb is drawn. onDraw also reads the corner radius that onSizeChanged
 * computes.
 */
package com.cydanix.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import unnamed.SeekListener;

public class ProgressBarView extends View {

    private final Paint trackPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cachePaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint playPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect        = new RectF();

    /**
     * Null until setOnSeekListener is called; a drag still moves the bar without it.
     */
    private SeekListener listener;
    private boolean isDragging;
    /**
     * Played level in 0–1000, set by setLevels or by a drag; it is stored as a float but only
     * whole values are written to it.
     */
    private float progress;
    private float cacheLevel;
    /**
     * Zero until the first onSizeChanged, so a draw before layout uses square corners.
     */
    private float trackRadius;

    public ProgressBarView(Context context) {
        super(context);
        trackPaint.setColor(0xff9a9a9a);
        cachePaint.setColor(0xffffffff);
        playPaint.setColor(0xff0096e1);
        thumbPaint.setColor(0xffff3333);
    }

    public int getProgress() {
        // Truncates the float level to an int.
        return (int) progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float density = getResources().getDisplayMetrics().density;
        // The bar is 1.2dp thick with a 2px floor, which gives 2.4px at density 2.
        float barHeight = Math.max((float) 2.0d, (float) (1.2f * density));
        float thumbRadius = density * 7.0f;
        // Each end is inset by the thumb radius plus 4px so the thumb stays inside the view at 0
        // and at 1000. At density 2 this is 18px, leaving 264px of track in a 300px view.
        float left = thumbRadius + 4.0f;
        float top = (height / 2.0f) - (barHeight / 2.0f);
        float right = width - left;
        float bottom = (height / 2.0f) + (barHeight / 2.0f);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, trackRadius, trackRadius, trackPaint);
        if (cacheLevel > 0.0f) {
            // The cache bar grows from the left end in proportion to cacheLevel/1000; with 264px
            // usable and a cache level of 250 it ends 66px past left.
            rect.set(left, top, left + (((width - (2.0f * left)) * cacheLevel) / 1000.0f), bottom);
            canvas.drawRoundRect(rect, trackRadius, trackRadius, cachePaint);
        }
        if (progress > 0.0f) {
            rect.set(left, top, left + (((width - (2.0f * left)) * progress) / 1000.0f), bottom);
            canvas.drawRoundRect(rect, trackRadius, trackRadius, playPaint);
        }
        // Uses the same mapping as the bars, clamped between the two track ends; progress 500 at
        // density 2 and width 300 puts the thumb at x=150.
        float thumbX = Math.max(left, Math.min(right, left + (((width - (2.0f * left)) * progress) / 1000.0f)));
        // One Paint is recoloured before each of the three circles: a faint, wider halo, then the
        // thumb body, then a small centre dot at 40% of the radius.
        thumbPaint.setColor(0x44ff0000);
        canvas.drawCircle(thumbX, height / 2.0f, thumbRadius + 3.0f, thumbPaint);
        thumbPaint.setColor(0xffff3333);
        canvas.drawCircle(thumbX, height / 2.0f, thumbRadius, thumbPaint);
        thumbPaint.setColor(0xffffffff);
        canvas.drawCircle(thumbX, height / 2.0f, thumbRadius * 0.4f, thumbPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 22dp unless the parent's spec caps or fixes it; width takes the
        // default size the spec allows.
        int height = resolveSize((int) (getResources().getDisplayMetrics().density * 22.0f), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The corner radius is 0.3dp with a 0.5px floor, for example 0.6px at density 2; it
        // depends only on density, not on the new size.
        trackRadius = Math.max((float) 0.5d, (float) (0.3f * getResources().getDisplayMetrics().density));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth();
        float density = getResources().getDisplayMetrics().density;
        // Touch mapping uses the drawn track's inset, the 7dp thumb radius plus 4px. At density 2
        // and width 300, x=150 gives (150-18)/264 = 0.5, which is 500.
        float startX = 4.0f + (density * 7.0f);
        switch (event.getAction()) {
            // DOWN falls through to the position update below, so a tap alone seeks; stopping the
            // parent from intercepting keeps the drag from being taken by a parent that scrolls.
            case MotionEvent.ACTION_DOWN:
                isDragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // UP and CANCEL end the drag and return before the update, so lifting the finger does
            // not move the bar again.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
        if (isDragging) {
            float x = event.getX();
            float ratio = Math.max(0.0f, Math.min(1.0f, (x - startX) / (width - startX * 2.0f)));
            int newProgress = (int) (ratio * 1000.0f);
            progress = newProgress;
            invalidate();
            if (listener != null) {
                // Fires on every DOWN and MOVE while dragging, not only on release.
                listener.onSeekProgress(newProgress);
            }
        }
        return true;
    }

    public void setLevels(int progress, int cache) {
        // Both inputs are clamped to 0–1000, so 1200 becomes 1000 and -5 becomes 0.
        progress = Math.max(0, Math.min(1000, progress));
        this.progress = progress;
        cacheLevel = Math.max(0, Math.min(1000, cache));
        invalidate();
    }

    public void setOnSeekListener(SeekListener seekListener) {
        listener = seekListener;
    }
}
