/*
 * Exercises future, dispatcher, job, sequence and context-key pieces of unnamed against real
 * java.util.concurrent executors and Kotlin coroutine types. The future tests complete a
 * ListenableFutureBase subclass by hand and inspect its waiter stack and listeners directly. The
 * dispatcher tests use real thread pools, with latches and joins bounded by a few seconds so a
 * lost task shows up as a failed assertion. The remaining tests build jobs, a yieldAll state and
 * mapped context keys and read their fields back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.Test;

/** The Guava future and kotlinx.coroutines pieces in unnamed, through their own classes. */
public class ConcurrencyPiecesTest {
    /**
     * Exposes the protected set so tests can complete the future; it gives false once the future
     * is already done or cancelled.
     */
    static final class Settable extends ListenableFutureBase {
        boolean complete(Object v) {
            return set(v);
        }
    }

    @Test
    public void futureCompletesOnceRunsListenersAndWakesWaiters() throws Exception {
        Settable future = new Settable();
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        // Runnable::run executes the listener on the completing thread, so the list is filled
        // before complete returns.
        future.addListener(() -> ran.add("first"), Runnable::run);
        AtomicReference<Object> got = new AtomicReference<>();
        Thread waiter = new Thread(() -> {
            try {
                got.set(future.get());
            } catch (Exception e) {
                got.set(e);
            }
        });
        // The test then polls until the waiter thread has pushed its node, so completion happens
        // while a thread is really waiting and the wake-up path is exercised.
        waiter.start();
        while (future.waiters == null) Thread.sleep(5);
        assertTrue(future.complete("v"));
        // A second completion is refused and the value stays v.
        assertFalse(future.complete("w"));
        waiter.join(5000);
        assertEquals("v", got.get());
        // A listener added after completion runs at once, after the one registered earlier.
        future.addListener(() -> ran.add("late"), Runnable::run);
        assertEquals(Arrays.asList("first", "late"), ran);
        // After completion the waiter stack holds the EMPTY sentinel rather than null.
        assertSame(Waiter.EMPTY, future.waiters);
        assertTrue(future.isDone());
    }

    @Test
    public void cancelledFutureReportsCancellation() throws Exception {
        Settable future = new Settable();
        // Cancelling a pending future succeeds; afterwards set is refused and get throws
        // CancellationException instead of waiting out its one-second timeout.
        assertTrue(future.cancel(false));
        assertTrue(future.isCancelled());
        assertFalse(future.complete("late"));
        try {
            future.get(1, TimeUnit.SECONDS);
            fail();
        } catch (CancellationException expected) {
        }
    }

    @Test
    public void dispatcherRunsOnItsExecutorAndFallsBackWhenRejected() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ExecutorDispatcher dispatcher = new ExecutorDispatcher(executor);
        CountDownLatch ran = new CountDownLatch(2);
        AtomicReference<String> thread = new AtomicReference<>();
        dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
            thread.set(Thread.currentThread().getName());
            ran.countDown();
        });
        // Closing the dispatcher shuts its executor down, which awaitTermination confirms, so the
        // next dispatch is rejected.
        dispatcher.close();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        JobSupport job = new JobSupport(true);
        // The job is passed as the coroutine context. The rejected task still runs, since the
        // latch reaches zero, and the job is cancelled with the rejection message.
        dispatcher.dispatch(job, ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The first task ran on the pool thread, whose default Executors name starts with pool-.
        assertTrue(thread.get().startsWith("pool-"));
        assertEquals("The task was rejected", job.cancellation.getMessage());
        // Dispatchers compare equal when they wrap the same executor.
        assertEquals(new ExecutorDispatcher(executor), dispatcher);
    }

    @Test
    public void dispatcherSchedulesDelaysOnItsSchedulerAndDisposesThem() throws Exception {
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        ExecutorDispatcher dispatcher = new ExecutorDispatcher(scheduler);
        CountDownLatch ran = new CountDownLatch(1);
        long start = System.nanoTime();
        // The elapsed-time check below shows the 50 is taken as milliseconds and that the task did
        // not run early.
        dispatcher.invokeOnTimeout(50, new Task() {
            @Override
            public void run() {
                ran.countDown();
            }
        }, EmptyCoroutineContext.INSTANCE);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(50));
        CountDownLatch never = new CountDownLatch(1);
        // Disposing the returned handle at once must stop the 100 ms task; waiting 300 ms gives it
        // time to fire if it were still scheduled.
        dispatcher.invokeOnTimeout(100, new Task() {
            @Override
            public void run() {
                never.countDown();
            }
        }, EmptyCoroutineContext.INSTANCE).dispose();
        assertFalse(never.await(300, TimeUnit.MILLISECONDS));
        scheduler.shutdown();
    }

    @Test
    public void jobImplHandlesExceptionsOnlyUnderAHandlingParent() {
        // With no parent the answer is false; it is true when an ancestor is a JobSupport built
        // with true, even through an intermediate JobImpl. onCancelComplete is true even without a
        // parent.
        assertTrue(new JobImpl(new JobSupport(true)).getHandlesException());
        assertFalse(new JobImpl(null).getHandlesException());
        assertFalse(new JobImpl(new JobImpl(null)).getHandlesException());
        assertTrue(new JobImpl(new JobImpl(new JobSupport(true))).getHandlesException());
        assertTrue(new JobImpl(null).getOnCancelComplete());
    }

    @Test
    public void yieldAllSuspendsOnlyForANonEmptySource() {
        // A continuation that ignores its result, enough to hand to yieldAll without resuming
        // anything.
        Continuation<Object> continuation = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
            }
        };
        YieldAllState state = new YieldAllState();
        // An empty source returns Unit without suspending and stores no iterator.
        assertSame(Unit.INSTANCE, state.yieldAll(() -> Collections.emptyIterator(), continuation));
        assertNull(state.nextIterator);
        // A non-empty source suspends: the state keeps the iterator, records the continuation as
        // its next step and sets its state field to 2.
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), state.yieldAll(() -> Arrays.asList(1).iterator(), continuation));
        assertEquals(2, state.state);
        assertSame(continuation, state.nextStep);
        assertTrue(state.nextIterator.hasNext());
    }

    @Test
    public void mappedContextKeyUnwrapsItsBaseKeyAndMapsThroughItsFunction() {
        ContextKey base = new ContextKey() {
        };
        List<Object> seen = new ArrayList<>();
        MappedContextKey first = new MappedContextKey(base, e -> e);
        MappedContextKey second = new MappedContextKey(first, e -> {
            seen.add("mapped");
            return e;
        });
        // Wrapping a mapped key resolves to the same root key, so both keys report base.
        assertSame(base, first.baseKey);
        assertSame(base, second.baseKey);
        // Transforming null gives null, yet the outer key's function still ran once, as the seen
        // list records.
        assertNull(second.transform(null));
        assertEquals(Arrays.asList("mapped"), seen);
    }
}
