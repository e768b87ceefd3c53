package unnamed;

import android.view.View;

import com.cydanix.app.PlayerActivity;

/** Carries the player and the swatch that a picked colour goes to. */
public final class ColorChangeHandler implements ColorChangeListener {
    public final PlayerActivity activity;
    public final View target;

    public ColorChangeHandler(PlayerActivity activity, View target) {
        this.activity = activity;
        this.target = target;
    }
}
