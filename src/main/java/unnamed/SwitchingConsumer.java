/*
 * Consumer whose action depends on kind. 0 and 1 tell a DRM event dispatcher that keys were
 * removed or restored. Values other than 0, 1 and 2 shut down an ExecutorService.
 */
package unnamed;

import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;

import java.util.concurrent.ExecutorService;

public final class SwitchingConsumer implements Consumer {
    public final int kind;

    public SwitchingConsumer(int i) {
        this.kind = i;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        int i = this.kind;
        // Kind 2 matches no branch and ignores its argument. Casts happen per call, so a wrong
        // argument type fails only inside accept.
        if (i == 0) {
            ((DrmSessionEventListener.EventDispatcher) obj).drmKeysRemoved();
        } else if (i == 1) {
            ((DrmSessionEventListener.EventDispatcher) obj).drmKeysRestored();
        } else if (i != 2) {
            ((ExecutorService) obj).shutdown();
        }
    }
}
