// Stand-in for okhttp's Http2Connection as a stream's flow control uses it: it records the window
// updates that would be written to the peer.
package unnamed;

public class Http2Connection {
    public final Settings okHttpSettings = new Settings();
    public long windowUpdates;
    public long unacknowledgedBytes;

    public synchronized void writeWindowUpdateLater(int streamId, long unacknowledged) {
        windowUpdates += unacknowledged;
    }

    public synchronized void updateConnectionFlowControl(long read) {
        unacknowledgedBytes += read;
    }

    /** okhttp's Settings: the initial flow-control window, 65535 bytes by default. */
    public static final class Settings {
        public int initialWindowSize = 65535;

        public int getInitialWindowSize() {
            return initialWindowSize;
        }
    }
}
