package unnamed;

import com.cydanix.app.PlayerActivity;

/** kind 0: record the watch-history entry; kind 1: start the next episode of the source. */
public final class PlaybackRunnable implements Runnable {
    public final PlayerListener listener;
    public final int kind;

    public PlaybackRunnable(PlayerListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            PlayerActivity.recordHistory(listener.activity);
        } else {
            PlayerActivity.playNextEpisode(listener.activity);
        }
    }
}
