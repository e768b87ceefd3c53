// Stand-in for Guava AbstractFuture's Waiter: a parked thread in the future's waiter stack.
package unnamed;

import java.util.concurrent.locks.LockSupport;

public final class Waiter {
    /** Tombstone: the future is done, no thread waits any more. */
    public static final Waiter EMPTY = new Waiter(false);

    public volatile Thread thread;
    public volatile Waiter next;

    Waiter(boolean unused) {
    }

    public Waiter() {
        AbstractFuture.ATOMIC_HELPER.setThread(this, Thread.currentThread());
    }

    public void unpark() {
        Thread t = thread;
        if (t != null) {
            thread = null;
            LockSupport.unpark(t);
        }
    }
}
