// Stand-in for kotlin's Intrinsics.checkNotNullParameter (R8 name xa.g): hands on to it.
package unnamed;

public final class xa {
    public static void g(Object value, String paramName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, paramName);
    }
}
