// Stand-in for Guava AbstractFuture's Listener: a listener and its executor in a stack.
package unnamed;

import java.util.concurrent.Executor;

public final class Listeners {
    /** Tombstone: the future is done, listeners run at once. */
    public static final Listeners EMPTY = new Listeners(null, null);

    public final Runnable task;
    public final Executor executor;
    public Listeners next;

    public Listeners(Runnable task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }
}
