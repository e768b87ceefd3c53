// Stand-in for kotlinx.coroutines' ExecutorCoroutineDispatcher.
package unnamed;

import java.io.Closeable;
import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;

/**
 * Unlike the kotlinx.coroutines class, this extends no CoroutineDispatcher.
 */
public abstract class CoroutineDispatcherBase implements Closeable {
    public abstract void dispatch(CoroutineContext context, Runnable block);

    @Override
    public abstract void close();

    public abstract Executor getExecutor();
}
