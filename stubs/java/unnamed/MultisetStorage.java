// Stand-in for Guava's ObjectCountHashMap: parallel arrays of keys and counts (values), and size.
package unnamed;

public class MultisetStorage {
    public Object[] keys = new Object[0];
    public int[] values = new int[0];
    public int size;

    /** Index of key, or -1. */
    public int indexOf(Object key) {
        for (int i = 0; i < size; i++) {
            if (com.google.common.base.Objects.equal(keys[i], key)) return i;
        }
        return -1;
    }
}
