// Stand-in for kotlinx.coroutines' TaskContext marker.
package unnamed;

public interface TaskHandler {
}
