// Stand-in for the default combining strategy: the element replaces the value.
package unnamed;

public final class CombineStrategies {
    public static final CombineStrategy DEFAULT = new CombineStrategy((first, second) -> second);
}
