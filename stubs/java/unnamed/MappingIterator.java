// Stand-in for Guava's TransformedIterator: each element of the backing iterator passes through
// transform, which applies the function or is overridden.
package unnamed;

import java.util.Iterator;

public class MappingIterator implements Iterator {
    public final Iterator backingIterator;
    private final PredicateFn function;

    public MappingIterator(Iterator backingIterator) {
        this(backingIterator, null);
    }

    public MappingIterator(Iterator backingIterator, PredicateFn function) {
        this.backingIterator = backingIterator;
        this.function = function;
    }

    public Object transform(Object from) {
        return function.apply(from);
    }

    @Override
    public final boolean hasNext() {
        return backingIterator.hasNext();
    }

    @Override
    public final Object next() {
        return transform(backingIterator.next());
    }

    @Override
    public final void remove() {
        backingIterator.remove();
    }
}
