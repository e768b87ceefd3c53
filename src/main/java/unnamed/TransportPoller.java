package unnamed;

/** Polls the renderer's transport state every 3 s on the controller's worker (TaskRunnable 9). */
public final class TransportPoller implements Runnable {
    public final DlnaController controller;
    public final PlaybackStateListener listener;

    public TransportPoller(DlnaController controller, PlaybackStateListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void run() {
        new TaskRunnable(9, this, listener).run();
    }
}
