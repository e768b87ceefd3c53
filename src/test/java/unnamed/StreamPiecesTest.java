/*
 * Exercises the okio-style Buffer and sources and the HTTP/2 stream source from unnamed. One test
 * round-trips data compressed with java.util.zip.Deflater through InflaterSource and checks that a
 * truncated stream fails. The others drive a StreamSource by writing into its input buffer and
 * setting its flags and its stream's fields directly, then check the bytes returned and the
 * flow-control counters on the connection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.junit.Test;

/** The okio and okhttp pieces in unnamed, through their own classes. */
public class StreamPiecesTest {
    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        // Sizing the output at the input length plus 100 leaves room for data that barely
        // compresses, so one deflate call after finish can hold the whole stream.
        byte[] out = new byte[data.length + 100];
        int n = deflater.deflate(out);
        return Arrays.copyOf(out, n);
    }

    private static Buffer drain(Source source) throws Exception {
        Buffer sink = new Buffer();
        // Reads up to 5000 bytes per call until the source reports -1.
        while (source.read(sink, 5000) != -1) {
        }
        return sink;
    }

    @Test
    public void inflaterSourceInflatesADeflatedStreamAndReportsATruncatedOne() throws Exception {
        byte[] original = new byte[30000];
        new Random(1).nextBytes(original);
        // The first 10000 bytes are a run of one letter and the rest is random, so the input mixes
        // compressible and incompressible data.
        Arrays.fill(original, 0, 10000, (byte) 'a');
        byte[] compressed = deflate(original);
        Buffer sink = drain(new InflaterSource(new RealBufferedSource(new Buffer().write(compressed)), new Inflater()));
        assertArrayEquals(original, sink.readByteArray(sink.size));

        // Cutting the compressed bytes in half makes the source end before the inflater finishes,
        // which must surface as EOFException.
        byte[] half = Arrays.copyOf(compressed, compressed.length / 2);
        try {
            drain(new InflaterSource(new RealBufferedSource(new Buffer().write(half)), new Inflater()));
            fail();
        } catch (EOFException expected) {
        }
    }

    @Test
    public void streamSourceHandsOverBufferedBytesThenEndsWhenFinished() throws Exception {
        Http2Connection connection = new Http2Connection();
        Http2Stream stream = new Http2Stream(3, connection);
        StreamSource source = new StreamSource(stream, 0, false);
        source.inputBuffer.write(new byte[40000]);
        Buffer sink = new Buffer();
        assertEquals(20000, source.read(sink, 20000));
        // Reading 20000 of the 40000 buffered bytes sends no window update yet; after the next
        // read the total is 35000 and the connection has sent updates for all 35000.
        assertEquals(0, connection.windowUpdates);
        assertEquals(15000, source.read(sink, 15000));
        assertEquals(35000, stream.readBytesTotal);
        assertEquals(35000, connection.windowUpdates);
        // Once writing is marked finished, the last 5000 buffered bytes are handed over, and only
        // then does read return -1.
        source.finishedWriting = true;
        assertEquals(5000, source.read(sink, 20000));
        assertEquals(-1, source.read(sink, 20000));
    }

    @Test
    public void streamSourceThrowsAfterAResetAndAfterClose() throws Exception {
        Http2Stream stream = new Http2Stream(5, new Http2Connection());
        StreamSource source = new StreamSource(stream, 0, false);
        // An error code on the stream makes read throw StreamResetException carrying that code.
        stream.errorCode = 8;
        try {
            source.read(new Buffer(), 10);
            fail();
        } catch (StreamResetException expected) {
            assertEquals(8, expected.errorCode);
        }
        source.inputBuffer.write(new byte[10]);
        // Closing with 10 unread bytes adds them to the connection's unacknowledged count; a read
        // after close then fails with a message containing closed.
        source.close();
        assertEquals(10, stream.connection.unacknowledgedBytes);
        try {
            source.read(new Buffer(), 10);
            fail();
        } catch (java.io.IOException expected) {
            assertTrue(expected.getMessage().contains("closed"));
        }
    }
}
