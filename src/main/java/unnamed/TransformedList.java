/*
 * A list view that applies a mapping function to an element of a backing list on every access,
 * with no caching. Size, emptiness and removals act directly on the backing list, and iteration
 * goes through a MappedListIterator over the backing list's iterator.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.RandomAccess;

public final class TransformedList extends AbstractList implements RandomAccess, Serializable {
    public final List list;
    public final MappingFunction transform;

    public TransformedList(List list, MappingFunction transform) {
        Objects.requireNonNull(list);
        this.list = list;
        this.transform = transform;
    }

    @Override
    public final Object get(int i) {
        // The function runs on each get, so reading the same index twice maps the element twice.
        return this.transform.apply(this.list.get(i));
    }

    @Override
    public final boolean isEmpty() {
        return this.list.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return listIterator();
    }

    @Override
    public final ListIterator listIterator(int i) {
        return new MappedListIterator(this, this.list.listIterator(i), 0);
    }

    @Override
    public final Object remove(int i) {
        // Removes the element from the backing list and returns it after mapping.
        return this.transform.apply(this.list.remove(i));
    }

    @Override
    public final void removeRange(int i, int i2) {
        // Clearing the backing sublist removes the whole range in one step; AbstractList's clear()
        // reaches here as removeRange(0, size()).
        this.list.subList(i, i2).clear();
    }

    @Override
    public final int size() {
        return this.list.size();
    }
}
