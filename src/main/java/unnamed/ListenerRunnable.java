package unnamed;

/** Posted to the main thread; kind 0 tells the listener that the renderer stopped. */
public final class ListenerRunnable implements Runnable {
    public final PlaybackStateListener listener;
    public final int kind;

    public ListenerRunnable(PlaybackStateListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0 && listener != null) {
            listener.onPlaybackStopped();
        }
    }
}
