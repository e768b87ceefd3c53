// Stand-in for kotlin's Sequence/Iterable as yieldAll takes it.
package unnamed;

public interface SourceIterable extends Iterable {
}
