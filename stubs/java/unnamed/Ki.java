// Stand-in for Guava's Objects.equal (R8 name Ki.m): null-safe equality.
package unnamed;

public final class Ki {
    public static boolean m(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
