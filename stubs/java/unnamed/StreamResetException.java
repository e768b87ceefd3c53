// Stand-in for okhttp's StreamResetException: the peer reset an HTTP/2 stream with errorCode.
package unnamed;

import java.io.IOException;

public final class StreamResetException extends IOException {
    public final int errorCode;

    public StreamResetException(int errorCode) {
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
