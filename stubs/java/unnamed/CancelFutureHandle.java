// Stand-in for kotlinx.coroutines' DisposableFutureHandle: disposing cancels the scheduled future.
package unnamed;

import java.util.concurrent.Future;

import kotlinx.coroutines.DisposableHandle;

public final class CancelFutureHandle implements DisposableHandle {
    private final Future<?> future;

    public CancelFutureHandle(Future<?> future) {
        this.future = future;
    }

    @Override
    public void dispose() {
        future.cancel(false);
    }
}
