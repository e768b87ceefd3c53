/*
 * Gives a live view of one element's count inside a MultisetStorage, which keeps parallel keys and
 * values arrays. The entry remembers the element and its last known slot. getCount checks that the
 * slot still holds that element and looks it up again if not, so equals, hashCode and toString
 * always use the owner's current count.
 */
package unnamed;

import com.google.common.base.Objects;

public final class CountedEntry {
    public int index;
    public final MultisetStorage owner;
    public final Object element;

    public CountedEntry(MultisetStorage multisetStorage, int i) {
        this.owner = multisetStorage;
        this.element = multisetStorage.keys[i];
        this.index = i;
    }

    public final int getCount() {
        int currentIndex = this.index;
        int size = this.owner.size;
        Object obj = this.element;
        // re-resolve the index when the backing storage has changed
        if (currentIndex == -1 || currentIndex >= size || !Objects.equal(obj, this.owner.keys[this.index])) {
            this.index = this.owner.indexOf(obj);
        }
        int resolvedIndex = this.index;
        if (resolvedIndex == -1) {
            // An element that is no longer in the owner counts as 0 rather than failing.
            return 0;
        }
        return this.owner.values[resolvedIndex];
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof CountedEntry)) {
            return false;
        }
        CountedEntry countedEntry = (CountedEntry) obj;
        return getCount() == countedEntry.getCount() && Objects.equal(this.element, countedEntry.element);
    }

    public final int hashCode() {
        Object obj = this.element;
        return (obj == null ? 0 : obj.hashCode()) ^ getCount();
    }

    public final String toString() {
        String valueOf = String.valueOf(this.element);
        int count = getCount();
        // A count of 1 prints the element alone, while element "a" with count 3 prints "a x 3".
        if (count == 1) {
            return valueOf;
        }
        StringBuilder sb = new StringBuilder(valueOf);
        sb.append(" x ");
        sb.append(count);
        return sb.toString();
    }
}
