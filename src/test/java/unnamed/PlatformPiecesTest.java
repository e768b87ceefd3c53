/*
 * Checks thin wrappers around Android and media3 calls under Robolectric: reading content length
 * and redirect URI from cache metadata, building media session queue items, setting window insets
 * and system bar appearance, and the native security entry points in a run where their library is
 * not loaded. Each test makes the platform object, passes it through the wrapper and reads the
 * result back with the platform's own getters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Insets;
import android.media.MediaDescription;
import android.media.session.MediaSession;
import android.net.Uri;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.media3.datasource.cache.ContentMetadataMutations;
import androidx.media3.datasource.cache.DefaultContentMetadata;

import com.cydanix.app.NativeSecurity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformPiecesTest {
    @Test
    public void contentMetadataGivesLengthAndRedirectOrTheirDefaults() {
        ContentMetadataMutations m = new ContentMetadataMutations();
        ContentMetadataMutations.setContentLength(m, 1234);
        ContentMetadataMutations.setRedirectedUri(m, Uri.parse("http://host/x"));
        DefaultContentMetadata metadata = DefaultContentMetadata.EMPTY.copyWithMutationsApplied(m);
        assertEquals(1234, ContentMetadataUtil.getContentLength(metadata));
        assertEquals(Uri.parse("http://host/x"), ContentMetadataUtil.getRedirectUri(metadata));
        // Metadata with neither value set gives -1 for the length and null for the redirect.
        assertEquals(-1, ContentMetadataUtil.getContentLength(DefaultContentMetadata.EMPTY));
        assertNull(ContentMetadataUtil.getRedirectUri(DefaultContentMetadata.EMPTY));
    }

    @Test
    public void queueItemKeepsItsIdAndDescription() {
        MediaDescription description = new MediaDescription.Builder().setMediaId("m").build();
        // The queue id 7 and the same description instance come back through the getters.
        MediaSession.QueueItem item = MediaQueueItems.createQueueItem(description, 7);
        assertEquals(7, MediaQueueItems.getQueueId(item));
        assertSame(description, MediaQueueItems.getDescription(item));
    }

    @Test
    public void windowInsetsHelperSetsInsetsVisibilityAndBarAppearance() {
        WindowInsets.Builder builder = new WindowInsets.Builder();
        // Visible insets and visibility-independent insets are set on different bar types, so each
        // setter is checked on its own.
        WindowInsetsHelper.setInsets(builder, WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0));
        WindowInsetsHelper.setInsetsIgnoringVisibility(builder, WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48));
        // Marking the status bars hidden is read back as not visible.
        WindowInsetsHelper.setVisible(builder, WindowInsets.Type.statusBars(), false);
        WindowInsets insets = builder.build();
        assertEquals(Insets.of(0, 24, 0, 0), insets.getInsets(WindowInsets.Type.statusBars()));
        assertEquals(Insets.of(0, 0, 0, 48), insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()));
        assertFalse(insets.isVisible(WindowInsets.Type.statusBars()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowInsetsController controller = activity.getWindow().getInsetsController();
        // Starts with the light status bar flag (8) set so that clearing it is observable; after
        // the two helpers, within mask 24 (8 | 16), only the light navigation bar flag 16 is left.
        controller.setSystemBarsAppearance(8, 8);
        WindowInsetsHelper.setLightNavigationBars(controller);
        WindowInsetsHelper.clearLightStatusBars(controller);
        assertEquals(16, controller.getSystemBarsAppearance() & 24);
    }

    @Test
    public void nativeSecurityRefusesThisBuildAndDecryptsNothingWithoutItsLibrary() {
        // The native library is not loaded in this run; the full check then returns false and
        // decryption returns null for the sample input.
        assertFalse(NativeSecurity.isLibLoaded());
        assertFalse(NativeSecurity.fullSecurityCheck(RuntimeEnvironment.getApplication()));
        assertNull(NativeSecurity.decryptApi("AAECAw=="));
    }
}
