/*
 * One adapter class serves many Media3 and app callback interfaces, each forwarding to a single
 * stored target object. Every interface method casts target to the type that its own role needs.
 * An instance therefore works only for the role its target matches, and any other method fails
 * with ClassCastException. The no-argument constructor presets the combining role with a default
 * strategy.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.common.FlagSet;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.datasource.ByteArrayDataSource;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.ProgressiveMediaExtractor;
import androidx.media3.exoplayer.source.BundledExtractorsAdapter;
import androidx.media3.exoplayer.source.preload.BasePreloadManager;
import androidx.media3.exoplayer.source.preload.RankingDataComparator;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.RandomTrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil;
import androidx.media3.extractor.ExtractorsFactory;

import com.cydanix.app.SearchActivity;
import com.cydanix.app.VideoItem;

import java.util.List;

public final class ListenerAdapter implements RankingDataComparator.InvalidationListener, ByteArrayDataSource.UriResolver, DrmSessionManagerProvider, Combiner, BinaryOperation, ProgressiveMediaExtractor.Factory, TrackSelectionUtil.AdaptiveTrackSelectionFactory, VideoItemListener, ListenerSet.IterationFinishedEvent {
    public final int kind;
    public final Object target;

    /**
     * Preset for the combining role: kind 20 with CombineStrategies.DEFAULT as the target, so
     * combine() can read that strategy's combiner.
     */
    public ListenerAdapter() {
        this.kind = 20;
        this.target = CombineStrategies.DEFAULT;
    }

    @Override
    public Object combine(Object obj, Object obj2) {
        Combiner combiner = ((CombineStrategy) this.target).combiner;

        // Pairs the strategy's combiner with the first argument in a BoundCombiner. It then passes
        // the list given as the second argument, with that wrapper, to ReferenceUpdater.mapList
        // and returns the result.
        return ReferenceUpdater.mapList((List) obj2, new BoundCombiner(combiner, obj));
    }

    @Override
    public final void onItemSelected(VideoItem videoItem, int i) {
        // Forwards a selection to the search screen's static openDetail, passing the item and its
        // position.
        SearchActivity.openDetail((SearchActivity) this.target, videoItem, i);
    }

    @Override // androidx.media3.exoplayer.trackselection.TrackSelectionUtil.AdaptiveTrackSelectionFactory
    public final ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition definition) {
        // Builds a one-element definition array and passes null for the remaining arguments. It
        // returns element 0, the only selection created.
        return ((RandomTrackSelection.Factory) this.target).createTrackSelections(new ExoTrackSelection.Definition[]{definition}, null, null, null)[0];
    }

    @Override // androidx.media3.exoplayer.source.ProgressiveMediaExtractor.Factory
    public final ProgressiveMediaExtractor createProgressiveMediaExtractor(PlayerId playerId) {
        // A fresh adapter is built on every call around the same stored ExtractorsFactory;
        // playerId is not read.
        return new BundledExtractorsAdapter((ExtractorsFactory) this.target);
    }

    @Override // androidx.media3.exoplayer.drm.DrmSessionManagerProvider
    public final DrmSessionManager get(MediaItem mediaItem) {
        // Every media item gets the same DrmSessionManager instance, whatever the item.
        return (DrmSessionManager) this.target;
    }

    /**
     * Runs after a listener iteration: wraps the accumulated flags in Player.Events and reports
     * them together with the target player.
     */
    @Override // androidx.media3.common.util.ListenerSet.IterationFinishedEvent
    public final void invoke(Object obj, FlagSet flagSet) {
        ((Player.Listener) obj).onEvents((SimpleBasePlayer) this.target, new Player.Events(flagSet));
    }

    @Override // androidx.media3.exoplayer.source.preload.RankingDataComparator.InvalidationListener
    public final void onRankingDataComparatorInvalidated() {
        ((BasePreloadManager) this.target).invalidate();
    }

    @Override // androidx.media3.datasource.ByteArrayDataSource.UriResolver
    public final byte[] resolve(Uri uri) {
        // Returns the same stored array for every URI.
        return (byte[]) this.target;
    }

    /**
     * General constructor; the caller must pass a target whose type matches the interface method
     * that will later be called.
     */
    public ListenerAdapter(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
