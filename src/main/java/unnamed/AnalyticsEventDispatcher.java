package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

/**
 * Pairs one event time and one set of decoder counters with a selector, so a single
 * ListenerSet.Event can forward to one of four AnalyticsListener callbacks for each listener:
 * 0 audio enabled, 1 audio disabled, 2 video enabled, any other video disabled.
 */
public final class AnalyticsEventDispatcher implements ListenerSet.Event {
    public final int eventType;
    public final DecoderCounters counters;
    public final AnalyticsListener.EventTime eventTime;

    public AnalyticsEventDispatcher(AnalyticsListener.EventTime eventTime, DecoderCounters decoderCounters, int i) {
        this.eventType = i;
        this.eventTime = eventTime;
        this.counters = decoderCounters;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        int i = this.eventType;
        AnalyticsListener analyticsListener = (AnalyticsListener) obj;
        DecoderCounters decoderCounters = this.counters;
        AnalyticsListener.EventTime eventTime = this.eventTime;
        // Only 0, 1 and 2 have their own branch. Any other eventType goes to the default branch,
        // so it still dispatches.
        switch (i) {
            case 0:
                analyticsListener.onAudioEnabled(eventTime, decoderCounters);
                return;
            case 1:
                analyticsListener.onAudioDisabled(eventTime, decoderCounters);
                return;
            case 2:
                analyticsListener.onVideoEnabled(eventTime, decoderCounters);
                return;
            default:
                analyticsListener.onVideoDisabled(eventTime, decoderCounters);
                return;
        }
    }
}
