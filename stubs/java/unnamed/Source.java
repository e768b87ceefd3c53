// Stand-in for okio's Source: reads into a Buffer, -1 at the end.
package unnamed;

import java.io.IOException;

public interface Source {
    long read(Buffer sink, long byteCount) throws IOException;

    Timeout timeout();

    void close() throws IOException;
}
