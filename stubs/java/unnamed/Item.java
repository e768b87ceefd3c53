// Stand-in for the entry type that a kotlinx.coroutines removal marker (RemovedItem) wraps.
package unnamed;

public interface Item {
}
