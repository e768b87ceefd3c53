/*
 * Holds two process-wide pools created when the class loads: a fixed pool for network work and a
 * single-thread executor for IO, so IO tasks run one at a time in submission order. submit and
 * submitIo drop any task the pool refuses, such as after shutdown, instead of throwing.
 */
package com.cydanix.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

import unnamed.NamedThreadFactory;

/** 全局线程池：网络任务与 IO 任务 */
public class GlobalExecutors {

    // 根据CPU核心数自动调整线程池大小
    private static final int POOL_SIZE = Math.max(4, Math.min(8,
        Runtime.getRuntime().availableProcessors()));

    /**
     * The pool size is the core count clamped to 4..8; for example, 2 cores give 4 and 12 give 8.
     */
    private static final ExecutorService NETWORK = Executors.newFixedThreadPool(POOL_SIZE,
            namedFactory("net"));

    private static final ExecutorService IO = Executors.newSingleThreadExecutor(
            namedFactory("io"));

    private static ThreadFactory namedFactory(final String prefix) {
        return new NamedThreadFactory(prefix);
    }

    public static ExecutorService io() { return IO; }

    public static ExecutorService network() { return NETWORK; }

    public static void shutdown() {
        NETWORK.shutdown();
        IO.shutdown();
    }

    public static void submit(Runnable task) {
        try { NETWORK.submit(task); } catch (RejectedExecutionException ignored) {}
    }

    public static void submitIo(Runnable task) {
        try { IO.submit(task); } catch (RejectedExecutionException ignored) {}
    }
}
