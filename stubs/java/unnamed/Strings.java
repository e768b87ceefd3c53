// Stand-in for the okhttp ErrorCode helper that the okhttp piece calls: the check that an HTTP/2
// error code is one of the known ones, which hands on to okhttp's ErrorCode.
package unnamed;

public final class Strings {
    public static void checkErrorCode(int errorCode) {
        if (okhttp3.internal.http2.ErrorCode.Companion.fromHttp2(errorCode) == null) throw new IllegalArgumentException("unknown error code " + errorCode);
    }
}
