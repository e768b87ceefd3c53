/*
 * Adds no members to TaskHandler and only names a narrower type.
 */
package unnamed;

public interface TaskScheduler extends TaskHandler {
}
