/*
 * Reads an HTTP/2 stream's received data from inputBuffer, blocking on the stream's monitor until
 * data, end of stream or an error arrives. Reading counts consumed bytes on the stream and sends a
 * window update once enough is unacknowledged. close discards unread bytes, returns them to
 * connection flow control and wakes waiting readers.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * A source that reads the bytes stored on this stream.
 */
public final class StreamSource implements Source {
  public final Buffer receiveBuffer;
  public final Buffer inputBuffer;
  public final long expectedBytes;
  public boolean closed;
  public boolean finishedWriting;
  public final Http2Stream stream;

  public StreamSource(Http2Stream http2Stream, long existingBuffers, boolean finished) {
    this.stream = http2Stream;
    this.expectedBytes = existingBuffers;
    this.finishedWriting = finished;
    this.receiveBuffer = new Buffer();
    this.inputBuffer = new Buffer();
  }

  @Override
  public final long read(Buffer sink, long byteCount) throws IOException {
    IOException errorException;
    boolean waitedForIo;
    long bytesRead;
    if (byteCount < 0) {
      throw new IllegalArgumentException("byteCount < 0: " + byteCount);
    }
    do {
      Http2Stream http2Stream = this.stream;
      synchronized (http2Stream) {
        http2Stream.readTimeout.enter();
        try {
          // An error code counts only while the peer has not finished sending, so a stream already
          // finished ends with -1 instead.
          if (http2Stream.getErrorCode() != 0 && !this.finishedWriting) {
            errorException = http2Stream.errorException;
            if (errorException == null) {
              int errorCode = http2Stream.getErrorCode();
              Strings.checkErrorCode(errorCode);
              errorException = new StreamResetException(errorCode);
            }
          } else {
            errorException = null;
          }
          if (this.closed) {
            throw new IOException("stream closed");
          }
          Buffer buffer = this.inputBuffer;
          long available = buffer.size;
          // Buffered data is returned before any pending error, which surfaces only once the
          // buffer is empty.
          if (available > 0) {
            bytesRead = buffer.read(sink, Math.min(byteCount, available));
            http2Stream.readBytesTotal += bytesRead;
            long unacknowledged = http2Stream.readBytesTotal - http2Stream.readBytesAcknowledged;
            // Acknowledge received data once half of the window has been consumed
            if (errorException == null && unacknowledged >= http2Stream.connection.okHttpSettings.getInitialWindowSize() / 2) {
              http2Stream.connection.writeWindowUpdateLater(http2Stream.id, unacknowledged);
              http2Stream.readBytesAcknowledged = http2Stream.readBytesTotal;
            }
            waitedForIo = false;
          } else if (this.finishedWriting || errorException != null) {
            waitedForIo = false;
            bytesRead = -1;
          } else {
            // Waits on the stream's monitor; the loop re-checks state after each wake-up, such as
            // the notifyAll from close.
            http2Stream.waitForIo();
            waitedForIo = true;
            bytesRead = -1;
          }
        } finally {
          // Runs even after a wait so that an expired read timeout raises its exception.
          http2Stream.readTimeout.exitAndThrowIfTimedOut();
        }
      }
    } while (waitedForIo);
    if (bytesRead != -1) {
      return bytesRead;
    }
    if (errorException != null) {
      throw errorException;
    }
    return -1L;
  }

  @Override
  public final void close() throws EOFException {
    long bytesDiscarded;
    Http2Stream http2Stream = this.stream;
    synchronized (http2Stream) {
      this.closed = true;
      Buffer buffer = this.inputBuffer;
      bytesDiscarded = buffer.size;
      buffer.skip(bytesDiscarded);
      // Wakes readers blocked in waitForIo, who then see closed and throw.
      http2Stream.notifyAll();
    }
    if (bytesDiscarded > 0) {
      // Credits the discarded bytes back to the connection's flow control.
      this.stream.connection.updateConnectionFlowControl(bytesDiscarded);
    }
    this.stream.cancelStreamIfNecessary();
  }

  @Override
  public final Timeout timeout() {
    return this.stream.readTimeout;
  }
}
