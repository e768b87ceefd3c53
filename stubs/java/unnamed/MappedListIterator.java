// Stand-in for Guava's TransformedListIterator of Lists.transform: moves both ways over the
// backing list iterator, mapping through the list's function; set and add are unsupported.
package unnamed;

import java.util.ListIterator;

public final class MappedListIterator extends MappingIterator implements ListIterator {
    private final TransformedList list;

    public MappedListIterator(TransformedList list, ListIterator backing, int kind) {
        super(backing);
        this.list = list;
    }

    @Override
    public Object transform(Object from) {
        return list.transform.apply(from);
    }

    private ListIterator backing() {
        return (ListIterator) backingIterator;
    }

    @Override
    public boolean hasPrevious() {
        return backing().hasPrevious();
    }

    @Override
    public Object previous() {
        return transform(backing().previous());
    }

    @Override
    public int nextIndex() {
        return backing().nextIndex();
    }

    @Override
    public int previousIndex() {
        return backing().previousIndex();
    }

    @Override
    public void set(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Object o) {
        throw new UnsupportedOperationException();
    }
}
