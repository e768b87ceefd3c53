/*
 * Decompresses bytes from a buffered source into a sink buffer with a java.util.zip Inflater. When
 * the inflater needs input, a read hands it the source's whole head segment, inflates into the
 * sink's writable tail segment, then skips from the source only the bytes the inflater consumed.
 * pendingBytes carries the count handed over but not yet consumed between calls. close ends the
 * inflater and closes the source once.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class InflaterSource implements Source {
  public final BufferedSource source;
  public final Inflater inflater;
  public int pendingBytes;
  public boolean closed;

  public InflaterSource(RealBufferedSource source, Inflater inflater) {
    this.source = source;
    this.inflater = inflater;
  }

  @Override
  public long read(Buffer sink, long byteCount) throws IOException {
    Inflater inflater = this.inflater;
    BufferedSource bufferedSource = this.source;
    // A negative byteCount skips the loop and reaches the IllegalArgumentException below.
    while (byteCount >= 0) {
      if (this.closed) {
        throw new IllegalStateException("closed");
      }
      long readCount = 0;
      if (byteCount != 0) {
        try {
          BufferSegment segment = sink.writableSegment(1);
          // Caps the inflate at the room left in an 8192-byte segment, e.g. limit 8000 leaves 192.
          int toRead = (int) Math.min(byteCount, 8192 - segment.limit);
          // Feed the inflater from the head segment of the source when it runs dry
          if (inflater.needsInput() && !bufferedSource.exhausted()) {
            BufferSegment head = bufferedSource.getBuffer().head;
            int limit = head.limit;
            int pos = head.pos;
            int count = limit - pos;
            this.pendingBytes = count;
            inflater.setInput(head.data, pos, count);
          }
          int inflated = inflater.inflate(segment.data, segment.limit, toRead);
          int pending = this.pendingBytes;
          if (pending != 0) {
            // E.g. 100 bytes handed over with 40 still remaining means 60 were consumed and are
            // skipped from the source.
            int consumed = pending - inflater.getRemaining();
            this.pendingBytes -= consumed;
            bufferedSource.skip(consumed);
          }
          if (inflated > 0) {
            segment.limit += inflated;
            sink.size += inflated;
            readCount = inflated;
          } else {
            // A segment left empty is popped from the sink and recycled.
            if (segment.pos == segment.limit) {
              sink.head = segment.pop();
              SegmentPool.recycle(segment);
            }
          }
        } catch (DataFormatException e) {
          throw new IOException(e);
        }
      }
      if (readCount > 0) {
        return readCount;
      }
      if (inflater.finished() || inflater.needsDictionary()) {
        return -1L;
      }
      // No output and no end of stream with no more compressed input means the data was cut short;
      // otherwise the loop feeds more input.
      if (bufferedSource.exhausted()) {
        throw new EOFException("source exhausted prematurely");
      }
    }
    throw new IllegalArgumentException("byteCount < 0: " + byteCount);
  }

  @Override
  public final Timeout timeout() {
    return this.source.timeout();
  }

  @Override
  public void close() throws IOException {
    if (this.closed) {
      return;
    }
    this.inflater.end();
    this.closed = true;
    this.source.close();
  }
}
