// Stand-in for the R8-named holder of media3 Player.Listener's default methods: like those
// defaults, each callback does nothing.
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

import java.util.List;

public final class Ce {
    public static void a(Player.Listener listener, AudioAttributes p0) {}

    public static void b(Player.Listener listener, int p0) {}

    public static void c(Player.Listener listener, Player.Commands p0) {}

    public static void d(Player.Listener listener, CueGroup p0) {}

    public static void e(Player.Listener listener, List p0) {}

    public static void f(Player.Listener listener, DeviceInfo p0) {}

    public static void g(Player.Listener listener, int p0, boolean p1) {}

    public static void h(Player.Listener listener, Player p0, Player.Events p1) {}

    public static void i(Player.Listener listener, boolean p0) {}

    public static void k(Player.Listener listener, boolean p0) {}

    public static void l(Player.Listener listener, long p0) {}

    public static void m(Player.Listener listener, MediaItem p0, int p1) {}

    public static void n(Player.Listener listener, MediaMetadata p0) {}

    public static void o(Player.Listener listener, Metadata p0) {}

    public static void p(Player.Listener listener, boolean p0, int p1) {}

    public static void q(Player.Listener listener, PlaybackParameters p0) {}

    public static void s(Player.Listener listener, int p0) {}

    public static void t(Player.Listener listener, PlaybackException p0) {}

    public static void u(Player.Listener listener, PlaybackException p0) {}

    public static void v(Player.Listener listener, boolean p0, int p1) {}

    public static void w(Player.Listener listener, MediaMetadata p0) {}

    public static void x(Player.Listener listener, int p0) {}

    public static void y(Player.Listener listener, Player.PositionInfo p0, Player.PositionInfo p1, int p2) {}

    public static void z(Player.Listener listener) {}

    public static void A(Player.Listener listener, int p0) {}

    public static void B(Player.Listener listener, long p0) {}

    public static void C(Player.Listener listener, long p0) {}

    public static void D(Player.Listener listener, boolean p0) {}

    public static void E(Player.Listener listener, boolean p0) {}

    public static void F(Player.Listener listener, int p0, int p1) {}

    public static void G(Player.Listener listener, Timeline p0, int p1) {}

    public static void H(Player.Listener listener, TrackSelectionParameters p0) {}

    public static void I(Player.Listener listener, Tracks p0) {}

    public static void J(Player.Listener listener, VideoSize p0) {}

    public static void K(Player.Listener listener, float p0) {}
}
