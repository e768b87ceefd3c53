/*
 * Context key that pairs a base key with an element mapper, which transform() applies to entries.
 */
package unnamed;

public final class MappedContextKey implements ContextKey {
    public final ElementMapper transform;
    public final ContextKey baseKey;

    public MappedContextKey(ContextKey baseKey, ElementMapper transform) {
        this.transform = transform;
        // Flattens nesting: wrapping K mapped by f again with g stores K, not the wrapper, and
        // only g is kept.
        this.baseKey = baseKey instanceof MappedContextKey ? ((MappedContextKey) baseKey).baseKey : baseKey;
    }

    public final ContextEntry transform(ContextEntry element) {
        return (ContextEntry) this.transform.invoke(element);
    }
}
