// Stand-in for okio's RealBufferedSource: buffers reads from an upstream source.
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class RealBufferedSource implements BufferedSource {
    private final Source source;
    private final Buffer buffer = new Buffer();

    public RealBufferedSource(Source source) {
        this.source = source;
    }

    @Override
    public boolean exhausted() throws IOException {
        return buffer.size == 0 && source.read(buffer, BufferSegment.SIZE) == -1;
    }

    @Override
    public Buffer getBuffer() {
        return buffer;
    }

    @Override
    public void skip(long byteCount) throws IOException {
        while (byteCount > 0) {
            if (exhausted()) throw new EOFException();
            long n = Math.min(byteCount, buffer.size);
            buffer.skip(n);
            byteCount -= n;
        }
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        return exhausted() ? -1 : buffer.read(sink, byteCount);
    }

    @Override
    public Timeout timeout() {
        return source.timeout();
    }

    /**
     * Unlike okio, closing sets no closed flag and keeps the buffer, so later calls don't throw
     * IllegalStateException.
     */
    @Override
    public void close() throws IOException {
        source.close();
    }
}
