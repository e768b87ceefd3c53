// Stand-in for the two-argument function that a combining strategy applies.
package unnamed;

public interface Combiner {
    Object combine(Object first, Object second);
}
