// Stand-in for okio's BufferedSource: a source with a buffer that it fills on demand.
package unnamed;

import java.io.IOException;

public interface BufferedSource extends Source {
    boolean exhausted() throws IOException;

    Buffer getBuffer();

    void skip(long byteCount) throws IOException;
}
