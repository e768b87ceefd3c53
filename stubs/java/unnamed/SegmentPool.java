// Stand-in for okio's SegmentPool: hands out segments and takes them back (they are not reused
// here; the collector frees them).
package unnamed;

public final class SegmentPool {
    public static BufferSegment take() {
        return new BufferSegment();
    }

    public static void recycle(BufferSegment segment) {
        segment.pos = 0;
        segment.limit = 0;
    }
}
