package unnamed;

public interface PlaybackStateListener {
    /** The renderer reports STOPPED or NO_MEDIA_PRESENT. */
    void onPlaybackStopped();

    /** SetAVTransportURI or Play failed. */
    void onCastFailed(Exception e);
}
