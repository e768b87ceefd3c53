/*
 * Provides AbstractFuture's state-swapping operations by locking on the future itself instead of
 * using atomic instructions. Each compare-and-set compares the current field with the expected
 * value by reference identity and writes the new value only on a match. The check and the write
 * sit in one synchronized block, so they cannot interleave with another of these calls on the same
 * future. The getAndReset methods swap in the EMPTY sentinel and hand back the previous value.
 * Waiter threads and links are set with plain field writes.
 */
package unnamed;

public final class LockedReferenceUpdater extends ReferenceUpdater {

    @Override
    public final void setThread(Waiter waiter, Thread thread) {
        waiter.thread = thread;
    }

    @Override
    public final boolean casState(AbstractFuture abstractFuture, Listeners listeners, Listeners listeners2) {
        synchronized (abstractFuture) {
            // Identity test: an equal but distinct Listeners object counts as a mismatch, and the
            // method returns false without writing.
            if (abstractFuture.listeners != listeners) {
                return false;
            }
            abstractFuture.listeners = listeners2;
            return true;
        }
    }

    @Override
    public final boolean casValue(AbstractFuture abstractFuture, Object obj, Object obj2) {
        synchronized (abstractFuture) {
            if (abstractFuture.value != obj) {
                return false;
            }
            abstractFuture.value = obj2;
            return true;
        }
    }

    @Override
    public final boolean casWaiters(AbstractFuture abstractFuture, Waiter waiter, Waiter waiter2) {
        synchronized (abstractFuture) {
            if (abstractFuture.waiters != waiter) {
                return false;
            }
            abstractFuture.waiters = waiter2;
            return true;
        }
    }

    @Override
    public final Listeners getAndResetState(AbstractFuture abstractFuture) {
        Listeners listeners = Listeners.EMPTY;

        synchronized (abstractFuture) {
            Listeners listeners2 = abstractFuture.listeners;
            // When the field already holds EMPTY, the write is skipped; EMPTY is returned in that
            // case.
            if (listeners2 != listeners) {
                abstractFuture.listeners = listeners;
            }
            return listeners2;
        }
    }

    @Override
    public final Waiter getAndResetWaiters(AbstractFuture abstractFuture) {
        Waiter waiter = Waiter.EMPTY;

        synchronized (abstractFuture) {
            Waiter waiter2 = abstractFuture.waiters;
            // Same pattern as getAndResetState: detaches the whole waiter chain at once and leaves
            // the EMPTY sentinel behind.
            if (waiter2 != waiter) {
                abstractFuture.waiters = waiter;
            }
            return waiter2;
        }
    }

    @Override
    public final void setNext(Waiter waiter, Waiter waiter2) {
        waiter.next = waiter2;
    }
}
