/*
 * Static readers for cache content metadata: length falls back to C.LENGTH_UNSET when absent, and
 * a stored redirect string becomes a Uri, or null without one.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.cache.ContentMetadata;

public abstract class ContentMetadataUtil {
  public static long getContentLength(ContentMetadata metadata) {
    return metadata.get(ContentMetadata.KEY_CONTENT_LENGTH, C.LENGTH_UNSET);
  }

  public static Uri getRedirectUri(ContentMetadata metadata) {
    String uriString = metadata.get(ContentMetadata.KEY_REDIRECTED_URI, (String) null);
    return uriString != null ? Uri.parse(uriString) : null;
  }
}
