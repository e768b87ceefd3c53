package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

/**
 * Pairs one event time and one set of decoder counters with a selector, so a single
 * ListenerSet.Event can forward to one of four DefaultAnalyticsCollector callbacks for each
 * listener.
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
                DefaultAnalyticsCollector.v(eventTime, decoderCounters, analyticsListener);
                return;
            case 1:
                DefaultAnalyticsCollector.Y(eventTime, decoderCounters, analyticsListener);
                return;
            case 2:
                DefaultAnalyticsCollector.k(eventTime, decoderCounters, analyticsListener);
                return;
            default:
                DefaultAnalyticsCollector.i(eventTime, decoderCounters, analyticsListener);
                return;
        }
    }
}
