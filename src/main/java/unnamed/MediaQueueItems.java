/*
 * Static pass-throughs that build a MediaSession.QueueItem from a description and queue id, and
 * read each of those two values back.
 */
package unnamed;

import android.media.MediaDescription;
import android.media.session.MediaSession;

public abstract class MediaQueueItems {
    public static MediaSession.QueueItem createQueueItem(MediaDescription description, long queueId) {
        return new MediaSession.QueueItem(description, queueId);
    }

    public static long getQueueId(MediaSession.QueueItem queueItem) {
        return queueItem.getQueueId();
    }

    public static MediaDescription getDescription(MediaSession.QueueItem queueItem) {
        return queueItem.getDescription();
    }
}
