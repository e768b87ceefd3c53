package unnamed;

import android.net.Uri;

import androidx.media3.datasource.cache.ContentMetadata;

public abstract class ContentMetadataUtil {
  public static long getContentLength(ContentMetadata metadata) {
    // Returns -1 when no length is stored, meaning unknown.
    return metadata.get("exo_len", -1L);
  }

  public static Uri getRedirectUri(ContentMetadata metadata) {
    // Returns null when no redirect is recorded.
    String uriString = metadata.get("exo_redir", (String) null);
    return uriString != null ? Uri.parse(uriString) : null;
  }
}
