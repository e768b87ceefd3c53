// Stand-in for okhttp's Util.EMPTY_BYTE_ARRAY.
package unnamed;

public final class EmptyByteArrays {
    public static final byte[] EMPTY = new byte[0];
}
