// Stand-in for kotlin's Intrinsics.checkNotNullParameter.
package unnamed;

public final class xa {
    public static void g(Object value, String paramName) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
    }
}
