// Stand-in for the Guava Function that Collections2's transformed view applies on iteration.
package unnamed;

public interface PredicateFn extends com.google.common.base.Function<Object, Object> {
}
