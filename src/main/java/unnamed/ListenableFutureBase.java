/*
 * Fixes the Future and ListenableFuture methods of AbstractFuture as final, each delegating to the
 * superclass, except isCancelled, which reads the stored value directly.
 */
package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class ListenableFutureBase extends AbstractFuture implements ListenableFuture {
  @Override // unnamed.ListenableFuture
  public final void addListener(Runnable runnable, Executor executor) {
    super.addListener(runnable, executor);
  }

  public final boolean cancel(boolean mayInterruptIfRunning) {
    return super.cancel(mayInterruptIfRunning);
  }

  @Override // unnamed.AbstractFuture, java.util.concurrent.Future
  public final Object get() throws InterruptedException, ExecutionException {
    return super.get();
  }

  public final boolean isCancelled() {
    // Cancelled exactly when the stored value is a CancelledMarker, so a pending or normally
    // completed future reports false.
    return value instanceof CancelledMarker;
  }

  public final boolean isDone() {
    return super.isDone();
  }

  @Override // unnamed.AbstractFuture, java.util.concurrent.Future
  public final Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
    return super.get(timeout, unit);
  }
}
