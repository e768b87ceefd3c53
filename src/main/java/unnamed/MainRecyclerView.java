/*
 * Adjusts D-pad focus and paging for a RecyclerView list. Vertical focus entering from outside
 * lands on the first or last child, and focus about to leave is held inside by scrolling. A first
 * press of down at the end asks the activity to load more items.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.cydanix.app.MainActivity;

public final class MainRecyclerView extends RecyclerView {
    public final MainActivity activity;

    public MainRecyclerView(MainActivity a, Context ctx) {
        super(ctx);
        activity = a;
    }

    /**
     * Walks the ancestors of child; the list itself is not counted as its own child.
     */
    public final boolean isChildView(View child) {
        for (ViewParent p = child.getParent(); p != null; p = p.getParent()) {
            if (p == this) return true;
        }
        return false;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        boolean verticalFocus = direction == FOCUS_DOWN || direction == FOCUS_UP;
        if (focused != null && focused != this && !isChildView(focused) && verticalFocus) {
            // Down enters at the top child, up at the bottom one; with no children the normal
            // search runs.
            View entry = direction == FOCUS_DOWN ? getChildAt(0)
                    : getChildAt(getChildCount() - 1);
            if (entry != null) return entry;
        }
        View result = super.focusSearch(focused, direction);
        if (verticalFocus && focused != null && isChildView(focused)
                && (result == null || !isChildView(result))) {
            boolean canScroll = direction == FOCUS_DOWN ? canScrollVertically(1)
                    : canScrollVertically(-1);
            if (canScroll) {
                int sign = direction == FOCUS_DOWN ? 1 : -1;
                // Scrolls a quarter of the height but at least 80 pixels, e.g. height 600 gives
                // 150, height 200 gives 80.
                int step = Math.max(80, getHeight() / 4);
                scrollBy(0, step * sign);
                View afterScroll = super.focusSearch(focused, direction);
                // If the scroll still brings no child into reach, focus stays where it was rather
                // than leaving the list.
                return (afterScroll != null && isChildView(afterScroll)) ? afterScroll : focused;
            }
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getRepeatCount() == 0) {
            View focused = getFocusedChild();
            int lastIndex = getAdapter() != null ? getAdapter().getItemCount() - 1 : -1;
            int pos = focused != null ? getChildAdapterPosition(focused) : -1;
            // lastIndex is -1 with no adapter or no items, so only the can't-scroll test can then
            // count as the end.
            boolean atEnd = lastIndex >= 0 && pos >= lastIndex;
            // At the bottom of the list: load more if possible and consume the key
            if (atEnd || !canScrollVertically(1)) {
                if (MainActivity.isHasMore(activity) && !MainActivity.isLoadingMore(activity)) {
                    MainActivity.loadMoreVideos(activity);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
