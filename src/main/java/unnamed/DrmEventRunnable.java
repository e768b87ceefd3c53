/*
 * Delivers one DRM key event to a listener, passing the window index and media period id held by
 * the dispatcher. The kind given at construction selects which of three callbacks runs.
 */
package unnamed;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;

public final class DrmEventRunnable implements Runnable {
    public final int kind;
    public final DrmSessionEventListener.EventDispatcher dispatcher;
    public final DrmSessionEventListener listener;

    public DrmEventRunnable(DrmSessionEventListener.EventDispatcher eventDispatcher, DrmSessionEventListener drmSessionEventListener, int i) {
        this.kind = i;
        this.dispatcher = eventDispatcher;
        this.listener = drmSessionEventListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        // 0 reports keys loaded, 1 reports keys restored, and every other value, negatives
        // included, reports keys removed. The dispatcher's fields are read when run() executes,
        // not at construction.
        if (i == 0) {
            this.listener.onDrmKeysLoaded(this.dispatcher.windowIndex, this.dispatcher.mediaPeriodId);
        } else if (i != 1) {
            this.listener.onDrmKeysRemoved(this.dispatcher.windowIndex, this.dispatcher.mediaPeriodId);
        } else {
            this.listener.onDrmKeysRestored(this.dispatcher.windowIndex, this.dispatcher.mediaPeriodId);
        }
    }
}
