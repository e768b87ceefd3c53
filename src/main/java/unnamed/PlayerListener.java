package unnamed;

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
 * Most callbacks just delegate to Ce. Only onIsPlayingChanged and onPlaybackStateChanged add
 * behaviour of their own.
 */
public final class PlayerListener implements Player.Listener {
    public final PlayerActivity activity;

    public PlayerListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Ce.a(this, audioAttributes);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onAudioSessionIdChanged(int i) {
        Ce.b(this, i);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onAvailableCommandsChanged(Player.Commands commands) {
        Ce.c(this, commands);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onCues(CueGroup cueGroup) {
        Ce.d(this, cueGroup);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Ce.f(this, deviceInfo);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
        Ce.g(this, volume, muted);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onEvents(Player player, Player.Events events) {
        Ce.h(this, player, events);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onIsLoadingChanged(boolean isLoading) {
        Ce.i(this, isLoading);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onIsPlayingChanged(boolean isPlaying) {
        PlayerActivity playerActivity = this.activity;
        PlayerActivity.getPlayPauseBtn(playerActivity).setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
        // 8 is GONE and 0 is VISIBLE, so the centre play button shows only while paused.
        PlayerActivity.getCenterPlayBtn(playerActivity).setVisibility(isPlaying ? 8 : 0);
        // The progress tick and the auto-hide are restarted only when playback starts. Pausing
        // schedules nothing here.
        if (isPlaying) {
            PlayerActivity.triggerProgressTick(playerActivity);
            PlayerActivity.triggerScheduleHide(playerActivity);
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onLoadingChanged(boolean isLoading) {
        Ce.k(this, isLoading);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Ce.l(this, maxSeekToPreviousPositionMs);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMediaItemTransition(MediaItem mediaItem, int i) {
        Ce.m(this, mediaItem, i);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Ce.n(this, mediaMetadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onMetadata(Metadata metadata) {
        Ce.o(this, metadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onCues(List list) {
        Ce.e(this, list);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Ce.p(this, playWhenReady, reason);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Ce.q(this, playbackParameters);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackStateChanged(int i) {
        // 3 = ready, 2 = buffering, 4 = ended
        PlayerActivity playerActivity = this.activity;
        if (i == 3) {
            PlayerActivity.getLoading(playerActivity).setVisibility(8);
            // Resetting to 0 lets the next buffering state record a fresh start time.
            PlayerActivity.setBufferingStart(playerActivity, 0L);
            // Work variant 0 runs on the shared executor, and only when a video id is set.
            if (PlayerActivity.getVid(playerActivity) != null) {
                GlobalExecutors.submit(new PlaybackRunnable(this, 0));
            }
            PlayerActivity.triggerProgressTick(playerActivity);
            PlayerActivity.triggerScheduleHide(playerActivity);
            // Restoring runs at most once, gated by the positionRestored flag. It also needs a
            // video id and "position_history_on", which defaults to true.
            if (!PlayerActivity.getPositionRestored(playerActivity) && PlayerActivity.getVid(playerActivity) != null && playerActivity.getSharedPreferences("player_settings", 0).getBoolean("position_history_on", true)) {
                String vid = PlayerActivity.getVid(playerActivity);
                int episodeIndex = PlayerActivity.getEpisodeIndex(playerActivity);
                // The key combines the video id and the episode index. For vid "abc" and episode
                // 2, the key is "abc|ep2|pos".
                long savedPosition = playerActivity.getSharedPreferences("history", 0).getLong(vid + "|ep" + episodeIndex + "|pos", 0L);
                // Seek only if the saved position is more than 1 s in and more than 5 s before the
                // end. With a 600000 ms duration, 1001 to 594999 seeks.
                if (savedPosition > 1000L && savedPosition < PlayerActivity.getPlayer(playerActivity).getDuration() - 5000L) {
                    PlayerActivity.getPlayer(playerActivity).seekTo(savedPosition);
                }
                // The flag is set even when no seek happened, so later ready transitions do not
                // jump back.
                PlayerActivity.markPositionRestored(playerActivity);
            }
            // This runs on every transition to ready, not just the first.
            PlayerActivity.triggerStartSavePosition(playerActivity);
            // Danmaku loads only with a view, a video id and a non-negative episode index. It gets
            // the in-source episode number minus one, so episode 1 passes 0.
            if (PlayerActivity.getDanmakuView(playerActivity) != null && PlayerActivity.getVid(playerActivity) != null && PlayerActivity.getEpisodeIndex(playerActivity) >= 0) {
                PlayerActivity.getDanmakuView(playerActivity).loadDanmaku(ApiClient.a, PlayerActivity.getVid(playerActivity), PlayerActivity.getInSourceEpisodeNum(playerActivity) - 1);
            }
        }
        // Only the first buffering event sets the start time. Repeats keep the earliest time until
        // ready resets it to 0.
        if (i == 2 && PlayerActivity.getBufferingStart(playerActivity) == 0L) {
            PlayerActivity.setBufferingStart(playerActivity, System.currentTimeMillis());
        }
        // On end, if "auto_next" is set (it defaults to true), work variant 1 is posted to the UI
        // thread.
        if (i == 4 && playerActivity.getSharedPreferences("player_settings", 0).getBoolean("auto_next", true)) {
            playerActivity.runOnUiThread(new PlaybackRunnable(this, 1));
        }
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackSuppressionReasonChanged(int i) {
        Ce.s(this, i);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerError(PlaybackException playbackException) {
        Ce.t(this, playbackException);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerErrorChanged(PlaybackException playbackException) {
        Ce.u(this, playbackException);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Ce.v(this, playWhenReady, playbackState);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Ce.w(this, mediaMetadata);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPositionDiscontinuity(int i) {
        Ce.x(this, i);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Ce.y(this, oldPosition, newPosition, reason);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onRenderedFirstFrame() {
        Ce.z(this);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onRepeatModeChanged(int i) {
        Ce.A(this, i);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Ce.B(this, seekBackIncrementMs);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Ce.C(this, seekForwardIncrementMs);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Ce.D(this, shuffleModeEnabled);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Ce.E(this, skipSilenceEnabled);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onSurfaceSizeChanged(int width, int height) {
        Ce.F(this, width, height);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onTimelineChanged(Timeline timeline, int i) {
        Ce.G(this, timeline, i);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        Ce.H(this, trackSelectionParameters);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onTracksChanged(Tracks tracks) {
        Ce.I(this, tracks);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onVideoSizeChanged(VideoSize videoSize) {
        Ce.J(this, videoSize);
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onVolumeChanged(float f) {
        Ce.K(this, f);
    }
}
