/*
 * Holds one key with two conflicting values and builds an IllegalArgumentException from them when
 * asked.
 */
package unnamed;

public final class DuplicateKeyEntry {
    public final Object firstValue;
    public final Object key;
    public final Object secondValue;

    public DuplicateKeyEntry(Object key, Object firstValue, Object secondValue) {
        this.key = key;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    /**
     * Returns the exception without throwing it: key k with values 1 and 2 gives "Multiple entries
     * with same key: k=1 and k=2".
     */
    public final IllegalArgumentException buildDuplicateKeyException() {
        return new IllegalArgumentException("Multiple entries with same key: " + this.key + "=" + this.firstValue + " and " + this.key + "=" + this.secondValue);
    }
}
