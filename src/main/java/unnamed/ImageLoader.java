/*
 * load runs on the main thread. It tags the view and shows a memory hit at once, or else a grey
 * placeholder. It then reads the disk cache on the IO pool and either posts that bitmap through
 * ShowBitmapTask or hands the url to a network task. saveToDisk and decodeBitmap are helpers for
 * storing and decoding fetched images. The caches and mainHandler are static and shared by every
 * view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.cydanix.app.GlobalExecutors;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * Poster loader: memory cache, then the disk cache in the app's cache dir, then the network
 * (TaskRunnable 17). The view's tag holds the url it waits for, so a recycled card never shows a
 * bitmap that was meant for another.
 */
public final class ImageLoader {
    /**
     * The budget is 16 MiB counted in bitmap bytes: a 500x750 ARGB_8888 poster takes 1,500,000
     * bytes, so about eleven fit.
     */
    public static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final int PLACEHOLDER = 0xFFDDDDDD;
    private static volatile File diskDir;

    public static void load(ImageView view, String url) {
        // The disk dir is taken from the first view's context; diskFile and saveToDisk use it, so
        // a load must come before them.
        if (diskDir == null) diskDir = new File(view.getContext().getCacheDir(), "img");
        // The tag is set before any early return, so an older pending load for this recycled view
        // no longer matches and is not shown.
        view.setTag(url);
        Bitmap cached = url != null ? memoryCache.get(url) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(new android.graphics.drawable.ColorDrawable(PLACEHOLDER));
        // A null or empty url ends with the placeholder on screen.
        if (url == null || url.isEmpty()) return;
        GlobalExecutors.submitIo(() -> {
            File file = diskFile(url);
            Bitmap disk = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
            if (disk != null) {
                // A disk hit is copied into memory so the next load shows it at once.
                memoryCache.put(url, disk);
                mainHandler.post(new ShowBitmapTask(url, view, disk, 8));
            } else {
                GlobalExecutors.submit(new TaskRunnable(17, url, view));
            }
        });
    }

    public static void loadInto(ImageView view, String url) {
        load(view, url);
    }

    public static Bitmap decodeBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static void saveToDisk(String url, Bitmap bitmap) {
        File file = diskFile(url);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception ignored) {
        }
    }

    static File diskFile(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            // The file name is the 32-character hex MD5 of the url, so any url maps to a plain
            // file name.
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return new File(diskDir, sb.toString());
        } catch (Exception e) {
            // Falls back to the hex hashCode if MD5 or UTF-8 is not available.
            return new File(diskDir, Integer.toHexString(url.hashCode()));
        }
    }
}
