// Stand-in for kotlinx.coroutines' scheduler Task: a runnable block.
package unnamed;

public abstract class Task implements Runnable {
}
