/*
 * Extractor factory that builds one container format's extractors, chosen by kind, and hands the
 * stored subtitle parser factory to that format. Kind 0 gives fragmented MP4, 1 Matroska, 2 MP4,
 * and any other value MPEG-TS. Each createExtractors() call makes a fresh library factory and
 * fresh extractors, so no extractor instance is shared between calls. The configuration setters
 * and the URI-aware createExtractors only delegate to the interface defaults.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.mkv.MatroskaExtractor;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.TsExtractor;

import java.util.Map;

public final class SwitchingExtractorsFactory implements ExtractorsFactory {
    public final int kind;
    public final SubtitleParser.Factory subtitleFactory;

    public SwitchingExtractorsFactory(SubtitleParser.Factory factory, int i) {
        this.kind = i;
        this.subtitleFactory = factory;
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final ExtractorsFactory experimentalSetCodecsToParseWithinGopSampleDependencies(int i) {
        return ExtractorsFactory.super.experimentalSetCodecsToParseWithinGopSampleDependencies(i);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean z) {
        return ExtractorsFactory.super.experimentalSetTextTrackTranscodingEnabled(z);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
        // The field is final, so the subtitle factory used by createExtractors() stays the one
        // given at construction, whatever this default returns.
        return ExtractorsFactory.super.setSubtitleParserFactory(factory);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final Extractor[] createExtractors() {
        int i = this.kind;
        SubtitleParser.Factory factory = this.subtitleFactory;
        if (i == 0) {
            return FragmentedMp4Extractor.newFactory(factory).createExtractors();
        }
        if (i == 1) {
            return MatroskaExtractor.newFactory(factory).createExtractors();
        }
        // 2 is tested last, so every value other than 0, 1 and 2 reaches this branch, for example
        // 3 or -1, and gets TsExtractor.
        if (i != 2) {
            return TsExtractor.newFactory(factory).createExtractors();
        }
        return Mp4Extractor.newFactory(factory).createExtractors();
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final Extractor[] createExtractors(Uri uri, Map map) {
        return ExtractorsFactory.super.createExtractors(uri, map);
    }
}
