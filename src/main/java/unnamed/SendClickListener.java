/*
 * One click listener class serves two kinds of DetailActivity button, passing the activity, its
 * argument and the clicked view to a static handler chosen by kind.
 */
package unnamed;

import android.view.View;

import com.cydanix.app.DetailActivity;
import com.cydanix.app.VideoItem;

/** kind 0: an episode button, kind 1: a source button of DetailActivity. */
public final class SendClickListener implements View.OnClickListener {
    public final DetailActivity activity;
    /**
     * arg must match kind: a VideoItem.Episode for 0 and a String for 1, or the click throws
     * ClassCastException.
     */
    public final Object arg;
    public final int kind;

    public SendClickListener(DetailActivity activity, Object arg, int kind) {
        this.activity = activity;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            DetailActivity.handleEpisodeClick(activity, (VideoItem.Episode) arg, v);
        } else {
            DetailActivity.handleSourceClick(activity, (String) arg, v);
        }
    }
}
