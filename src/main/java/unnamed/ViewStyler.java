package unnamed;

import android.view.View;

/** D-pad focus look: focusable views grow a little and turn opaque while they hold focus. */
public final class ViewStyler {
    public static void style(View v) {
        v.setFocusable(true);
        v.setOnFocusChangeListener((view, hasFocus) -> {
            float scale = hasFocus ? 1.08f : 1f;
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setAlpha(hasFocus ? 1f : 0.92f);
        });
    }

    public static void applyStyle(View card) {
        style(card);
    }
}
