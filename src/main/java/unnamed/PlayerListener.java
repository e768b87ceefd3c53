/*
 * Links playback events to the player screen. Play-state changes update the play/pause and centre
 * buttons. Reaching READY hides the loading view, clears the buffering timestamp, records history,
 * restores a saved position once, starts position saving and loads danmaku. BUFFERING records when
 * buffering began, and ENDED may move on to the next episode.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;

import com.cydanix.app.ApiClient;
import com.cydanix.app.GlobalExecutors;
import com.cydanix.app.PlayerActivity;
import com.cydanix.app2.R;

import java.util.List;

/**
 * Most callbacks just call Player.Listener's defaults. Only onIsPlayingChanged and
 * onPlaybackStateChanged add behaviour of their own.
 */
public final class PlayerListener implements Player.Listener {
    /**
     * All state read or changed here lives on this activity and is reached through
     * PlayerActivity's static accessors.
     */
    public final PlayerActivity activity;

    public PlayerListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onEvents(Player player, Player.Events events) {
        // Each change is handled in its own callback rather than in the batched onEvents, so no
        // logic runs twice for one batch.
        Player.Listener.super.onEvents(player, events);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onIsPlayingChanged(boolean isPlaying) {
        PlayerActivity playerActivity = this.activity;
        // The icon follows isPlaying itself, so it also flips when playback stalls without the
        // user pausing.
        PlayerActivity.getPlayPauseBtn(playerActivity).setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
        // The centre play button shows only while paused.
        PlayerActivity.getCenterPlayBtn(playerActivity).setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        // The progress tick and hide timer are started on each change to playing; on pause only
        // the buttons change.
        if (isPlaying) {
            PlayerActivity.triggerProgressTick(playerActivity);
            PlayerActivity.triggerScheduleHide(playerActivity);
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    /**
     * The deprecated list form of onCues is forwarded as well, and neither form draws subtitles
     * here.
     */
    @Override // androidx.media3.common.Player.Listener
    public final void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackStateChanged(int playbackState) {
        PlayerActivity playerActivity = this.activity;
        // This branch runs on every READY, including the READY that follows a rebuffer
        // mid-playback, not only the first one.
        if (playbackState == Player.STATE_READY) {
            PlayerActivity.getLoading(playerActivity).setVisibility(View.GONE);
            // Zero means not buffering, and the BUFFERING check below needs this reset before it
            // will record a new start time.
            PlayerActivity.setBufferingStart(playerActivity, 0L);
            // The watch-history entry is recorded on the shared executor, and only when a video id is set.
            if (PlayerActivity.getVid(playerActivity) != null) {
                GlobalExecutors.submit(new PlaybackRunnable(this, 0));
            }
            // These run on every READY, even when onIsPlayingChanged has already called them.
            PlayerActivity.triggerProgressTick(playerActivity);
            PlayerActivity.triggerScheduleHide(playerActivity);
            // Restore happens at most once per positionRestored flag and needs a video id. It is
            // skipped when the position_history_on setting is off, which defaults to true.
            if (!PlayerActivity.getPositionRestored(playerActivity) && PlayerActivity.getVid(playerActivity) != null && playerActivity.getSharedPreferences("player_settings", Context.MODE_PRIVATE).getBoolean("position_history_on", true)) {
                String vid = PlayerActivity.getVid(playerActivity);
                int episodeIndex = PlayerActivity.getEpisodeIndex(playerActivity);
                // The key joins id, episode and suffix, so id abc with episode 2 gives
                // "abc|ep2|pos". A missing key yields 0, which never seeks.
                long savedPosition = playerActivity.getSharedPreferences("history", Context.MODE_PRIVATE).getLong(vid + "|ep" + episodeIndex + "|pos", 0L);
                // Positions in the first second or the last five seconds are ignored. With a
                // 600000 ms duration, 120000 seeks, while 800 and 597000 do not.
                if (savedPosition > 1000L && savedPosition < PlayerActivity.getPlayer(playerActivity).getDuration() - 5000L) {
                    PlayerActivity.getPlayer(playerActivity).seekTo(savedPosition);
                }
                // The flag is set even when no seek happened, so a later READY never jumps back to
                // the saved position.
                PlayerActivity.markPositionRestored(playerActivity);
            }
            // Starts on every READY, after any restore seek has been issued.
            PlayerActivity.triggerStartSavePosition(playerActivity);
            // The guard tests episodeIndex, but the request uses the in-source episode number
            // minus one, so in-source episode 3 asks for danmaku index 2.
            if (PlayerActivity.getDanmakuView(playerActivity) != null && PlayerActivity.getVid(playerActivity) != null && PlayerActivity.getEpisodeIndex(playerActivity) >= 0) {
                PlayerActivity.getDanmakuView(playerActivity).loadDanmaku(ApiClient.BASE_URL, PlayerActivity.getVid(playerActivity), PlayerActivity.getInSourceEpisodeNum(playerActivity) - 1);
            }
        }
        // Only the first BUFFERING after a READY records the time. Further BUFFERING events keep
        // that earlier start until READY clears it.
        if (playbackState == Player.STATE_BUFFERING && PlayerActivity.getBufferingStart(playerActivity) == 0L) {
            PlayerActivity.setBufferingStart(playerActivity, System.currentTimeMillis());
        }
        // On end, if "auto_next" is set (it defaults to true), the next episode starts on the UI
        // thread.
        if (playbackState == Player.STATE_ENDED && playerActivity.getSharedPreferences("player_settings", Context.MODE_PRIVATE).getBoolean("auto_next", true)) {
            // runOnUiThread runs the runnable at once when already on the UI thread and posts it
            // otherwise.
            playerActivity.runOnUiThread(new PlaybackRunnable(this, 1));
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerError(PlaybackException playbackException) {
        Player.Listener.super.onPlayerError(playbackException);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerErrorChanged(PlaybackException playbackException) {
        Player.Listener.super.onPlayerErrorChanged(playbackException);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The deprecated combined state callback is only forwarded. State handling lives in
        // onPlaybackStateChanged, so nothing runs twice.
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Seeks, including the restore seekTo above, arrive here as discontinuities and change
        // nothing in this class.
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onTimelineChanged(Timeline timeline, int reason) {
        // The duration used by the restore check is read from the player at READY, not tracked
        // from timeline changes.
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onVideoSizeChanged(VideoSize videoSize) {
        // No view is resized here when the video size changes.
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }
}
