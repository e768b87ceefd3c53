// Stand-in for Guava AbstractFuture's Cancellation: the value of a cancelled future.
package unnamed;

public final class CancelledMarker {
    public final boolean wasInterrupted;

    public CancelledMarker(boolean wasInterrupted) {
        this.wasInterrupted = wasInterrupted;
    }
}
