// Stand-in for a library event callback that TaskRunnable kind 1 delivers on its thread.
package unnamed;

public interface EventHandler {
    void handle(EventData data);
}
