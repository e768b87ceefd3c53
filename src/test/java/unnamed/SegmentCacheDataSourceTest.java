/*
 * Checks that SegmentCacheDataSource saves whole fetched segments and playlists as files under its
 * cache directory and serves repeat reads from them. The test creates the m3u8 and ts subfolders
 * itself, wraps a real HTTP data source that fetches from the stub catalogue server, and reads
 * through open, read and close in turn, checking readingFromCache after each read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;

import com.cydanix.app.StubServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SegmentCacheDataSourceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] readAll(SegmentCacheDataSource source, String url) throws Exception {
        return readAll(source, new DataSpec(Uri.parse(url)));
    }

    private static byte[] readAll(SegmentCacheDataSource source, DataSpec spec) throws Exception {
        source.open(spec);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1000];
        // read returns -1 at the end of input; the loop copies everything before that.
        for (int n; (n = source.read(buf, 0, buf.length)) != -1; ) out.write(buf, 0, n);
        // Closing after each read lets the same source be opened again for the next DataSpec.
        source.close();
        return out.toByteArray();
    }

    @Test
    public void segmentReadTwiceComesFromTheCacheFileTheSecondTime() throws Exception {
        File dir = tmp.getRoot();
        new File(dir, "m3u8").mkdir();
        new File(dir, "ts").mkdir();
        String base = StubServers.catalogue() + "/media/";
        SegmentCacheDataSource source = new SegmentCacheDataSource(new DefaultHttpDataSource.Factory().createDataSource(), dir);

        byte[] first = readAll(source, base + "seg1.ts");
        // The first read came from the network and left exactly one file in the ts folder.
        assertFalse(source.readingFromCache);
        assertEquals(1, new File(dir, "ts").list().length);
        byte[] second = readAll(source, base + "seg1.ts");
        assertTrue(source.readingFromCache);
        assertArrayEquals(first, second);

        // A range read on a miss is not stored as the whole segment, and a range read on a hit keeps
        // its bounds.
        Uri seg2 = Uri.parse(base + "seg2.ts");
        byte[] tail = readAll(source, new DataSpec(seg2, 100, C.LENGTH_UNSET));
        byte[] whole = readAll(source, base + "seg2.ts");
        // This whole read is still fetched from the network, which confirms the range read before
        // it was not saved.
        assertFalse(source.readingFromCache);
        assertArrayEquals(Arrays.copyOfRange(whole, 100, whole.length), tail);
        // Now cached, a read of 50 bytes at offset 100 returns exactly bytes 100 to 149 of the
        // segment.
        assertArrayEquals(Arrays.copyOfRange(whole, 100, 150), readAll(source, new DataSpec(seg2, 100, 50)));
        assertTrue(source.readingFromCache);

        readAll(source, base + "index.m3u8");
        // A playlist is saved in the m3u8 folder under a name ending in .m3u8.
        assertTrue(new File(dir, "m3u8").list()[0].endsWith(".m3u8"));
    }
}
