// Stand-in for Guava's ObjectCountHashMap: parallel arrays of keys (a) and counts (b), size c.
package unnamed;

public class MultisetStorage {
    public Object[] a = new Object[0];
    public int[] b = new int[0];
    public int c;

    /** Index of key, or -1. */
    public int c(Object key) {
        for (int i = 0; i < c; i++) {
            if (Ki.m(a[i], key)) return i;
        }
        return -1;
    }
}
