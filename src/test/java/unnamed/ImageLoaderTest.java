package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cydanix.app.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Test
    public void fetchedImageReachesItsViewAndBothCaches() throws Exception {
        String url = StubServers.catalogue() + "/pic/p4.png?only-here";
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.load(view, url);
        StubServers.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        assertNotNull(ImageLoader.memoryCache.get(url));
        assertTrue(ImageLoader.diskFile(url).isFile());
    }
}
