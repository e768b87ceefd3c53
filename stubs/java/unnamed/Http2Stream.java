// Stand-in for okhttp's Http2Stream as its StreamSource reads it: the stream's error state, read
// counters, read timeout and the connection's flow-control window.
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

public class Http2Stream {
    public final int id;
    public final Http2Connection connection;
    public final Timeout readTimeout = new Timeout();
    public IOException errorException;
    public int errorCode;
    public long readBytesTotal;
    public long readBytesAcknowledged;

    public Http2Stream(int id, Http2Connection connection) {
        this.id = id;
        this.connection = connection;
    }

    public synchronized int getErrorCode() {
        return errorCode;
    }

    /** Waits on this stream's monitor until data, an error or a close notifies it. */
    public void waitForIo() throws InterruptedIOException {
        try {
            wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        }
    }

    public void cancelStreamIfNecessary() {
    }
}
