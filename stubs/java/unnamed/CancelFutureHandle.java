// Stand-in for kotlinx.coroutines' DisposableFutureHandle: disposing cancels the scheduled future.
package unnamed;

import java.util.concurrent.Future;

public final class CancelFutureHandle implements b6 {
    private final Future<?> future;

    public CancelFutureHandle(Future<?> future) {
        this.future = future;
    }

    @Override
    public void dispose() {
        future.cancel(false);
    }
}
