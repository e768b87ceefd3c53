// Stand-in for a combiner with its first argument bound, applied to each element of a list.
package unnamed;

public final class BoundCombiner implements MappingFunction {
    private final Combiner combiner;
    private final Object first;

    public BoundCombiner(Combiner combiner, Object first) {
        this.combiner = combiner;
        this.first = first;
    }

    @Override
    public Object apply(Object element) {
        return combiner.combine(first, element);
    }
}
