package unnamed;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

/**
 * DataSource that caches m3u8 manifests and .ts segments as files in a cache
 * directory, named by the MD5 hash of their URL.
 *
 *   m3u8: URLs ending in .m3u8 or containing local.php
 *   ts:   everything else
 */
public final class SegmentCacheDataSource implements DataSource {
    /**
     * Entries live under cacheDir in the m3u8 and ts subdirectories. Both must already exist,
     * because FileOutputStream does not create parent directories.
     */
    public final File cacheDir;
    public final DataSource upstream;
    public DataSpec dataSpec;
    public FileInputStream inputStream;
    public FileOutputStream outputStream;
    public boolean readingFromCache;
    public File cacheFile;
    public File partFile;
    /** Bytes of the requested range still to be read from the cache file. */
    public long bytesRemaining;

    public SegmentCacheDataSource(DataSource upstream, File cacheDir) {
        this.upstream = upstream;
        this.cacheDir = cacheDir;
    }


    @Override
    public void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }

    @Override
    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
            inputStream = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
            }
            outputStream = null;
            // Clean up partial file if download wasn't completed
            if (partFile != null) {
                try {
                    partFile.delete();
                } catch (Exception ignored) {
                }
            }
        }
        partFile = null;
        try {
            upstream.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public Uri getUri() {
        return dataSpec != null ? dataSpec.uri : null;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        String url = dataSpec.uri.toString();
        String hash;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            hash = sb.toString();
        } catch (Exception e) {
            // If MD5 is unavailable, the name falls back to the 32-bit String.hashCode in hex, so
            // different URLs can share a file.
            hash = Integer.toHexString(url.hashCode());
        }

        // "local.php" may appear anywhere in the URL, but ".m3u8" must be at the very end. A URL
        // with a query string after ".m3u8" is cached under ts.
        boolean isManifest = url.contains("local.php") || url.endsWith(".m3u8");
        String subdir = isManifest ? "m3u8" : "ts";
        String ext = isManifest ? ".m3u8" : ".ts";
        String cacheKey = subdir + "/" + hash + ext;
        cacheFile = new File(cacheDir, cacheKey);

        if (cacheFile.exists() && cacheFile.length() > 100) {
            inputStream = new FileInputStream(cacheFile);
            outputStream = null;
            readingFromCache = true;
            // Skip to position
            long pos = dataSpec.position;
            // skip may move less than asked, so it is repeated. It stops early at end of file when
            // the position is past the length.
            while (pos > 0) {
                long skipped = inputStream.skip(pos);
                if (skipped <= 0) break;
                pos -= skipped;
            }
            // Remaining bytes from the position, for example 5000 - 1200 = 3800, cut to the
            // requested length when one is given. It is 0 when the position lies beyond the file.
            bytesRemaining = Math.max(0, cacheFile.length() - dataSpec.position);
            if (dataSpec.length != C.LENGTH_UNSET) bytesRemaining = Math.min(bytesRemaining, dataSpec.length);
            return bytesRemaining;
        }

        // Upstream is opened before the .part file is created, so a failed open leaves no file
        // behind.
        upstream.open(dataSpec);
        readingFromCache = false;
        // Write to .part file, only rename to real name in read() when done. Only a read of the
        // whole resource is stored, so a range never stands under the full cache name.
        if (dataSpec.position == 0 && dataSpec.length == C.LENGTH_UNSET) {
            String partName = cacheFile.getAbsolutePath() + ".part";
            partFile = new File(partName);
            outputStream = new FileOutputStream(partFile);
        }
        // Length is reported as unknown while streaming from upstream
        return -1L;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (readingFromCache) {
            if (bytesRemaining == 0) return C.RESULT_END_OF_INPUT;
            int n = inputStream.read(buffer, offset, (int) Math.min(length, bytesRemaining));
            if (n > 0) bytesRemaining -= n;
            return n;
        }

        int bytesRead = upstream.read(buffer, offset, length);

        if (bytesRead > 0 && outputStream != null) {
            outputStream.write(buffer, offset, bytesRead);
        }

        // End of stream: the file is promoted to the cache name only when it holds more than 100
        // bytes.
        if (bytesRead < 0 && outputStream != null) {
            outputStream.close();
            outputStream = null;
            // Download complete - rename .part to real cache file
            if (partFile != null && partFile.length() > 100) {
                partFile.renameTo(cacheFile);
            }
            partFile = null;
        }

        return bytesRead;
    }
}
