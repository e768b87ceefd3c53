// Stand-in for a combining strategy: the function that pairs a value with each element.
package unnamed;

public final class CombineStrategy {
    public final Combiner combiner;

    public CombineStrategy(Combiner combiner) {
        this.combiner = combiner;
    }
}
