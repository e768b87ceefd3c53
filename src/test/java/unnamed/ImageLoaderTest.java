/*
 * Checks that ImageLoader shows an image saved to its disk cache after the memory cache is
 * emptied, using a URL that the stub catalogue server answers with 404, so a network fetch could
 * not supply the bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cydanix.app.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** In the native graphics mode that stubs/run-app hosts the app in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    @Test
    public void posterComesFromTheDiskCacheWithoutAskingTheServer() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.load(view, null);
        String url = StubServers.catalogue() + "/pic/not-served.png"; // the server answers 404
        ImageLoader.saveToDisk(url, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Evicting the memory cache leaves the saved file as the only copy of the image.
        ImageLoader.memoryCache.evictAll();
        ImageLoader.load(view, url);
        // Polls until the view shows a bitmap, since the load completes asynchronously.
        StubServers.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
    }
}
