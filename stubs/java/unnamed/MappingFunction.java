// Stand-in for Guava's Function as Lists.transform takes it.
package unnamed;

public interface MappingFunction extends PredicateFn {
}
