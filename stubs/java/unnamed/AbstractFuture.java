// Stand-in for Guava's AbstractFuture, reduced: value, listener stack and waiter stack change only
// through its ReferenceUpdater; completing wakes the waiters and runs the listeners.
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.LockSupport;

public abstract class AbstractFuture implements Future<Object> {
    static final ReferenceUpdater ATOMIC_HELPER = new LockedReferenceUpdater();
    private static final Object NULL = new Object();

    public volatile Object value;
    public volatile Listeners listeners;
    public volatile Waiter waiters;

    /** A failed future's value. */
    private static final class Failure {
        final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    protected boolean set(Object v) {
        return complete(v == null ? NULL : v);
    }

    protected boolean setException(Throwable t) {
        return complete(new Failure(t));
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Guava also calls interruptTask when mayInterruptIfRunning is true; this stub only passes
        // the flag to the marker and runs no interrupt hook.
        return complete(new CancelledMarker(mayInterruptIfRunning));
    }

    private boolean complete(Object v) {
        if (!ATOMIC_HELPER.casValue(this, null, v)) return false;
        for (Waiter w = ATOMIC_HELPER.getAndResetWaiters(this); w != null && w != Waiter.EMPTY; w = w.next) {
            w.unpark();
        }
        Listeners reversed = null;
        for (Listeners l = ATOMIC_HELPER.getAndResetState(this); l != null && l != Listeners.EMPTY; ) {
            Listeners next = l.next;
            l.next = reversed;
            reversed = l;
            l = next;
        }
        for (; reversed != null; reversed = reversed.next) execute(reversed.task, reversed.executor);
        return true;
    }

    private static void execute(Runnable task, Executor executor) {
        // Guava logs a RuntimeException thrown while running a listener; this stub drops it
        // silently.
        try {
            executor.execute(task);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Guava rejects a null task or executor at once with NullPointerException; this stub stores
     * them unchecked, and a null executor later fails inside execute, where the exception is
     * swallowed.
     */
    public void addListener(Runnable task, Executor executor) {
        Listeners node = new Listeners(task, executor);
        for (Listeners old = listeners; old != Listeners.EMPTY; old = listeners) {
            node.next = old;
            if (ATOMIC_HELPER.casState(this, old, node)) return;
        }
        execute(task, executor);
    }

    @Override
    public boolean isDone() {
        return value != null;
    }

    @Override
    public boolean isCancelled() {
        return value instanceof CancelledMarker;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        try {
            return get(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (TimeoutException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + Math.min(unit.toNanos(timeout), Long.MAX_VALUE / 2);
        if (value == null) {
            Waiter node = new Waiter();
            while (true) {
                Waiter head = waiters;
                if (head == Waiter.EMPTY) break;
                ATOMIC_HELPER.setNext(node, head);
                if (ATOMIC_HELPER.casWaiters(this, head, node)) break;
            }
            while (value == null) {
                long left = deadline - System.nanoTime();
                if (left <= 0) throw new TimeoutException();
                LockSupport.parkNanos(this, left);
                if (Thread.interrupted()) throw new InterruptedException();
            }
        }
        Object v = value;
        if (v instanceof CancelledMarker) throw new CancellationException("Task was cancelled.");
        if (v instanceof Failure) throw new ExecutionException(((Failure) v).exception);
        return v == NULL ? null : v;
    }
}
