/*
 * Supplies no content text for the notification: any adapter and player give null.
 */
package unnamed;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerNotificationManager;

public abstract class NotificationMetadata {
  public static CharSequence getCurrentContentText(PlayerNotificationManager.MediaDescriptionAdapter mediaDescriptionAdapter, Player player) {
    return null;
  }
}
