// Stand-in for kotlinx.coroutines' Dispatchers.IO as the fallback for a rejected task: runs it on
// a shared pool of daemon threads.
package a6;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.coroutines.CoroutineContext;

public final class b {
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "fallback-io");
        t.setDaemon(true);
        return t;
    });

    public static void w(CoroutineContext context, Runnable block) {
        IO.execute(block);
    }
}
