// Stand-in for kotlinx.coroutines' DefaultExecutor.invokeOnTimeout: runs the task after the delay
// on one shared daemon thread.
package t5;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.CoroutineContext;
import unnamed.CancelFutureHandle;
import unnamed.Task;
import unnamed.b6;

public final class h {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "default-executor");
        t.setDaemon(true);
        return t;
    });

    public static b6 p(long delayMillis, Task task, CoroutineContext context) {
        return new CancelFutureHandle(TIMER.schedule(task, delayMillis, TimeUnit.MILLISECONDS));
    }
}
