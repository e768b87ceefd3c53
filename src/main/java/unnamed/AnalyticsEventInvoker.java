package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

public final class AnalyticsEventInvoker implements ListenerSet.Event {
  public final int id;
  public final AnalyticsListener.EventTime eventTime;
  public final Format format;
  public final DecoderReuseEvaluation evaluation;

  public AnalyticsEventInvoker(
      AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation evaluation, int id) {
    this.id = id;
    this.eventTime = eventTime;
    this.format = format;
    this.evaluation = evaluation;
  }

  /**
   * id 0 dispatches to onAudioInputFormatChanged. Every other id goes to
   * onVideoInputFormatChanged. Both receive the same event time, format and evaluation. obj must
   * be an AnalyticsListener, or a ClassCastException is thrown.
   */
  public final void invoke(Object obj) {
    switch (this.id) {
      case 0:
        ((AnalyticsListener) obj).onAudioInputFormatChanged(this.eventTime, this.format, this.evaluation);
        break;
      default:
        ((AnalyticsListener) obj).onVideoInputFormatChanged(this.eventTime, this.format, this.evaluation);
        break;
    }
  }
}
