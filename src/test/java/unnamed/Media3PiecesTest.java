/*
 * Checks the dispatch helpers that pick a media3 listener callback, DRM event or extractor by an
 * integer kind. Recording listeners append one tag per callback to a shared calls list, and each
 * test compares that list, in order, with the calls its kinds should produce. The DRM test idles
 * Robolectric's main looper so events posted through a Handler arrive before the check, and the
 * extractor test compares the class of the first extractor made for each kind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.RandomTrackSelection;
import androidx.media3.extractor.mkv.MatroskaExtractor;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.TsExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The media3 dispatch helpers reach the listener call or extractor that their kind selects. */
@RunWith(RobolectricTestRunner.class)
public class Media3PiecesTest {
    /**
     * Shared record of callbacks in firing order; JUnit makes a new test instance per test method,
     * so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * An event time with empty timelines and zero positions; the recording listeners ignore it.
     */
    private final AnalyticsListener.EventTime time =
            new AnalyticsListener.EventTime(0, Timeline.EMPTY, 0, null, 0, Timeline.EMPTY, 0, null, 0, 0);

    /**
     * Overrides only the six callbacks the helpers reach; the format callbacks add the format id
     * so the test can see which Format arrived.
     */
    private final AnalyticsListener analytics = new AnalyticsListener() {
        @Override public void onAudioEnabled(EventTime t, DecoderCounters c) { calls.add("audioEnabled"); }
        @Override public void onAudioDisabled(EventTime t, DecoderCounters c) { calls.add("audioDisabled"); }
        @Override public void onVideoEnabled(EventTime t, DecoderCounters c) { calls.add("videoEnabled"); }
        @Override public void onVideoDisabled(EventTime t, DecoderCounters c) { calls.add("videoDisabled"); }
        @Override public void onAudioInputFormatChanged(EventTime t, Format f, DecoderReuseEvaluation e) { calls.add("audioFormat " + f.id); }
        @Override public void onVideoInputFormatChanged(EventTime t, Format f, DecoderReuseEvaluation e) { calls.add("videoFormat " + f.id); }
    };

    /**
     * The window index is recorded to confirm it is passed on; every call in this test uses 0.
     */
    private final DrmSessionEventListener drm = new DrmSessionEventListener() {
        @Override public void onDrmKeysLoaded(int w, MediaSource.MediaPeriodId id) { calls.add("loaded " + w); }
        @Override public void onDrmKeysRestored(int w, MediaSource.MediaPeriodId id) { calls.add("restored " + w); }
        @Override public void onDrmKeysRemoved(int w, MediaSource.MediaPeriodId id) { calls.add("removed " + w); }
    };

    @Test
    public void analyticsEventsReachTheCallbackTheirKindSelects() {
        DecoderCounters counters = new DecoderCounters();
        // Kinds 0 to 3 select audio enabled, audio disabled, video enabled and video disabled, in
        // that order, as the expected list shows.
        for (int kind = 0; kind < 4; kind++) new AnalyticsEventDispatcher(time, counters, kind).invoke(analytics);
        Format format = new Format.Builder().setId("f").build();
        DecoderReuseEvaluation eval = new DecoderReuseEvaluation("d", format, format, 0, 0);
        // Kind 0 gives the audio format callback and kind 1 the video one.
        new AnalyticsEventInvoker(time, format, eval, 0).invoke(analytics);
        new AnalyticsEventInvoker(time, format, eval, 1).invoke(analytics);
        assertEquals(Arrays.asList("audioEnabled", "audioDisabled", "videoEnabled", "videoDisabled",
                "audioFormat f", "videoFormat f"), calls);
    }

    @Test
    public void drmEventsReachTheListenerDirectlyOrThroughTheDispatcher() {
        DrmSessionEventListener.EventDispatcher dispatcher = new DrmSessionEventListener.EventDispatcher();
        // Kinds 0 to 2 call the listener directly for keys loaded, restored and removed, each with
        // window 0.
        for (int kind = 0; kind < 3; kind++) new DrmEventRunnable(dispatcher, drm, kind).run();
        // Registering the listener on a main-looper handler lets the SwitchingConsumer calls reach
        // it through the dispatcher.
        dispatcher.addEventListener(new Handler(Looper.getMainLooper()), drm);
        // Kind 0 leads to a removed event and kind 1 to a restored event, per the expected tail of
        // the list.
        new SwitchingConsumer(0).accept(dispatcher);
        new SwitchingConsumer(1).accept(dispatcher);
        // The dispatcher posts through the handler, so those two events arrive only when the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded 0", "restored 0", "removed 0", "removed 0", "restored 0"), calls);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Kind 3 takes an executor and shuts it down.
        new SwitchingConsumer(3).accept(executor);
        assertTrue(executor.isShutdown());
    }

    @Test
    public void extractorsFactoryMakesTheExtractorOfItsKind() {
        // The expected extractor class for kinds 0 to 3, indexed by kind.
        Class<?>[] expected = {FragmentedMp4Extractor.class, MatroskaExtractor.class, Mp4Extractor.class, TsExtractor.class};
        for (int kind = 0; kind < 4; kind++) {
            SwitchingExtractorsFactory factory = new SwitchingExtractorsFactory(SubtitleParser.Factory.UNSUPPORTED, kind);
            assertEquals(expected[kind], factory.createExtractors()[0].getClass());
            // The overload taking a Uri and headers picks the same extractor as the one without
            // arguments.
            assertEquals(expected[kind], factory.createExtractors(android.net.Uri.EMPTY, null)[0].getClass());
        }
    }

    @Test
    public void trackPiecesHandOnToMedia3() {
        TrackGroup group = new TrackGroup(new Format.Builder().setId("a").build(), new Format.Builder().setId("b").build());
        // With mode 0 the adapter hands the definition to the wrapped RandomTrackSelection
        // factory, which selects among both tracks of the group.
        ExoTrackSelection selection = new ListenerAdapter(0, new RandomTrackSelection.Factory())
                .createAdaptiveTrackSelection(new ExoTrackSelection.Definition(group, 0, 1));
        assertTrue(selection instanceof RandomTrackSelection);
        assertEquals(2, selection.length());
        // With kind 12 and a null helper, running the task calls onPrepared with false.
        new TaskRunnable(12, null, new DownloadHelper.Callback() {
            @Override public void onPrepared(DownloadHelper helper, boolean tracksInfoAvailable) { calls.add("prepared " + tracksInfoAvailable); }
            @Override public void onPrepareError(DownloadHelper helper, java.io.IOException e) { }
        }).run();
        assertEquals(Arrays.asList("prepared false"), calls);
    }
}
