/*
 * Keeps D-pad up and down focus moves inside a scroll view on the detail screen. When focus comes
 * from a view outside the scroll view, the first focusable on-screen view that overlaps it is
 * chosen. In other cases the normal search runs, and an up or down result that lies outside the
 * scroll view is refused.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.cydanix.app.DetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class FocusScrollView extends ScrollView {
    public final DetailActivity activity;

    public FocusScrollView(DetailActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    /**
     * Walks the tree depth first in child order and adds each visible focusable view before its
     * children. A view that is not VISIBLE (0) is skipped together with its whole subtree.
     */
    public static void collectFocusables(ArrayList arrayList, View view) {
        if (view == null || view.getVisibility() != 0) {
            return;
        }
        if (view.isFocusable()) {
            arrayList.add(view);
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        int i = 0;
        while (i < viewGroup.getChildCount()) {
            collectFocusables(arrayList, viewGroup.getChildAt(i));
            i++;
        }
    }

    @Override // android.view.ViewGroup, android.view.ViewParent
    public final View focusSearch(View cur, int direction) {
        // 130 = focus down, 33 = focus up
        if (cur != null) {
            ViewParent cp = cur.getParent();
            // Becomes true only when this scroll view is an ancestor of cur.
            boolean b = false;
            while (cp != null) {
                if (cp == this) {
                    b = true;
                    break;
                }
                cp = cp.getParent();
            }
            if (!b && (direction == 130 || direction == 33)) {
                boolean goingUp = (direction == 33);
                ArrayList<View> focusables = new ArrayList<>();
                collectFocusables(focusables, DetailActivity.getRoot(this.activity));
                Rect viewportRect = new Rect();
                this.getGlobalVisibleRect(viewportRect);
                if (goingUp) {
                    // Reversing the list for up makes the scan below find the last overlapping
                    // view in tree order instead of the first.
                    Collections.reverse(focusables);
                }
                Iterator<View> it = focusables.iterator();
                View bestView = null;
                while (it.hasNext()) {
                    View next = it.next();
                    Rect r = new Rect();
                    // A view qualifies only if part of it is visible and that part intersects this
                    // view's on-screen rectangle. If no view qualifies, the normal search below
                    // runs.
                    if (next.getGlobalVisibleRect(r) && Rect.intersects(viewportRect, r)) {
                        bestView = next;
                        break;
                    }
                }
                if (bestView != null) {
                    return bestView;
                }
            }
        }
        View result = super.focusSearch(cur, direction);
        if (result != null && (direction == 130 || direction == 33)) {
            ViewParent parent = result.getParent();
            boolean escaped = true;
            while (parent != null) {
                if (parent == this) {
                    escaped = false;
                    break;
                }
                parent = parent.getParent();
            }
            // Returning null gives no next view, so an up or down move cannot carry focus out of
            // this scroll view.
            return escaped ? null : result;
        }
        return result;
    }
}
