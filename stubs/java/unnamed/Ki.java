// Stand-in for Guava's Objects.equal (R8 name Ki.m): hands on to it.
package unnamed;

public final class Ki {
    public static boolean m(Object a, Object b) {
        return com.google.common.base.Objects.equal(a, b);
    }
}
