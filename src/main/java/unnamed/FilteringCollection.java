/*
 * Iteration wraps the backing iterator in a MappingIterator with the stored function, while size,
 * emptiness and clear act on the backing collection directly, so they never run the function.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

/**
 * View of a backing collection whose elements pass through a function on iteration.
 */
public final class FilteringCollection extends AbstractCollection {
  public final Collection unfiltered;
  public final PredicateFn predicate;

  public FilteringCollection(Collection unfiltered, MappingFunction predicate) {
    Objects.requireNonNull(unfiltered);
    this.unfiltered = unfiltered;
    this.predicate = predicate;
  }

  @Override
  public final Iterator iterator() {
    Iterator iterator = this.unfiltered.iterator();
    // A null function is only caught here, at iteration, since the constructor does not check it.
    Objects.requireNonNull(this.predicate);
    return new MappingIterator(iterator, this.predicate);
  }

  @Override
  public final void clear() {
    this.unfiltered.clear();
  }

  @Override
  public final boolean isEmpty() {
    return this.unfiltered.isEmpty();
  }

  @Override
  public final int size() {
    return this.unfiltered.size();
  }
}
