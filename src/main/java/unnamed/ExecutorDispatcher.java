/*
 * Runs coroutine work on an Executor supplied by the caller. dispatch hands each runnable to the
 * executor. If the executor rejects it, dispatch cancels the context's job and hands the runnable
 * to Dispatchers.IO instead. invokeOnTimeout schedules delayed tasks on the executor when it is a
 * scheduler, and otherwise uses the default delay. close, equals, hashCode and toString all go by
 * the wrapped executor itself.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.DefaultExecutorKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.DisposableHandle;

public final class ExecutorDispatcher extends CoroutineDispatcherBase implements DelayedDispatcher {
    /**
     * Shared by every method, and equality and hashing use its identity rather than its own
     * equals.
     */
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
        // This step only applies to a ScheduledThreadPoolExecutor, which gets setRemoveOnCancelPolicy
        // invoked with true. Any Throwable is swallowed, including when the method is null, so
        // construction never fails here.
        try {
            Method setRemoveOnCancelPolicy = ReflectionHelper.setRemoveOnCancelPolicy;
            if (executor instanceof ScheduledThreadPoolExecutor && setRemoveOnCancelPolicy != null) {
                setRemoveOnCancelPolicy.invoke(executor, Boolean.TRUE);
            }
        } catch (Throwable unused) {
        }
    }

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        try {
            this.executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            CancellationException cancellationException = new CancellationException("The task was rejected");
            cancellationException.initCause(e);
            ContextElement job = coroutineContext.get(CoroutineKeys.JOB);
            // A context with no job skips the cancellation and goes straight to the IO dispatcher.
            if (job != null) {
                job.cancel(cancellationException);
            }
            Dispatchers.getIO().dispatch(coroutineContext, runnable);
        }
    }

    @Override
    public final void close() {
        Executor executor = this.executor;
        // Only an ExecutorService can be shut down, so close does nothing for a plain Executor;
        // shutdown lets tasks already submitted run instead of interrupting them.
        ExecutorService executorService = executor instanceof ExecutorService ? (ExecutorService) executor : null;
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    public final boolean equals(Object obj) {
        return (obj instanceof ExecutorDispatcher) && ((ExecutorDispatcher) obj).executor == this.executor;
    }

    public final int hashCode() {
        // The identity hash matches equals, which compares the wrapped executors with ==.
        return System.identityHashCode(this.executor);
    }

    @Override
    public final DisposableHandle invokeOnTimeout(long delayMillis, Task task, CoroutineContext coroutineContext) {
        Executor executor = this.executor;
        ScheduledFuture<?> scheduledFuture = null;
        ScheduledExecutorService scheduledExecutorService = executor instanceof ScheduledExecutorService ? (ScheduledExecutorService) executor : null;
        // The executor's own scheduler is used only if it is a ScheduledExecutorService. If it is
        // not, or the schedule is rejected (which cancels the job first), DefaultDelay handles the delay
        // instead.
        if (scheduledExecutorService != null) {
            try {
                scheduledFuture = scheduledExecutorService.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                CancellationException cancellationException = new CancellationException("The task was rejected");
                cancellationException.initCause(e);
                ContextElement job = coroutineContext.get(CoroutineKeys.JOB);
                if (job != null) {
                    job.cancel(cancellationException);
                }
            }
        }
        // A null future here means either there is no scheduler or the schedule was rejected.
        if (scheduledFuture != null) {
            return new CancelFutureHandle(scheduledFuture);
        }
        // The fallback also runs after a rejection, so the task is still timed even though the job
        // has been cancelled.
        return DefaultExecutorKt.getDefaultDelay().invokeOnTimeout(delayMillis, task, coroutineContext);
    }

    public final String toString() {
        // Printing the dispatcher prints the wrapped executor.
        return this.executor.toString();
    }

    @Override
    public final Executor getExecutor() {
        return this.executor;
    }
}
