// Stand-in for okio's Buffer: a circular list of segments holding size bytes from head.
package unnamed;

public final class Buffer implements Source {
    public BufferSegment head;
    public long size;

    public BufferSegment writableSegment(int minimumCapacity) {
        if (head == null) {
            head = SegmentPool.take();
            head.next = head;
            head.prev = head;
            return head;
        }
        BufferSegment tail = head.prev;
        return tail.limit + minimumCapacity > BufferSegment.SIZE ? tail.push(SegmentPool.take()) : tail;
    }

    public Buffer write(byte[] source) {
        for (int off = 0; off < source.length; ) {
            BufferSegment tail = writableSegment(1);
            int n = Math.min(source.length - off, BufferSegment.SIZE - tail.limit);
            System.arraycopy(source, off, tail.data, tail.limit, n);
            tail.limit += n;
            off += n;
            size += n;
        }
        return this;
    }

    /**
     * okio's readByteArray and skip throw EOFException when fewer than byteCount bytes are
     * buffered. This stub's readByteArray and skip have no such check.
     */
    public byte[] readByteArray(long byteCount) {
        byte[] out = new byte[(int) byteCount];
        for (int off = 0; off < out.length; ) {
            int n = Math.min(out.length - off, head.limit - head.pos);
            System.arraycopy(head.data, head.pos, out, off, n);
            off += n;
            skip(n);
        }
        return out;
    }

    public void skip(long byteCount) {
        while (byteCount > 0) {
            int n = (int) Math.min(byteCount, head.limit - head.pos);
            head.pos += n;
            size -= n;
            byteCount -= n;
            if (head.pos == head.limit) {
                BufferSegment done = head;
                head = done.pop();
                SegmentPool.recycle(done);
            }
        }
    }

    @Override
    public long read(Buffer sink, long byteCount) {
        if (size == 0) return -1;
        long n = Math.min(byteCount, size);
        sink.write(readByteArray(n));
        return n;
    }

    @Override
    public Timeout timeout() {
        return new Timeout();
    }

    @Override
    public void close() {
    }
}
