// Stand-in for the Kotlin string-template and okhttp ErrorCode helpers that the okio/okhttp pieces
// call: concatenation, and the check that an HTTP/2 error code is one of the known ones, which
// hands on to okhttp's ErrorCode.
package unnamed;

public final class Strings {
    public static StringBuilder concat(String prefix, long value) {
        return new StringBuilder(prefix).append(value);
    }

    public static void checkErrorCode(int errorCode) {
        if (okhttp3.internal.http2.ErrorCode.Companion.fromHttp2(errorCode) == null) throw new IllegalArgumentException("unknown error code " + errorCode);
    }
}
