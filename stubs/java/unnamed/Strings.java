// Stand-in for the Kotlin string-template and okhttp ErrorCode helpers that the okio/okhttp pieces
// call: concatenation, and the check that an HTTP/2 error code is one of the known ones.
package unnamed;

public final class Strings {
    public static StringBuilder concat(String prefix, long value) {
        return new StringBuilder(prefix).append(value);
    }

    /** HTTP/2 error codes run from NO_ERROR (0) to HTTP_1_1_REQUIRED (0xd). */
    public static void checkErrorCode(int errorCode) {
        if (errorCode < 0 || errorCode > 0xd) throw new IllegalArgumentException("unknown error code " + errorCode);
    }
}
