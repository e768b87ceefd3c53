// Stand-in for kotlinx.coroutines' Delay: runs a block after a delay (invokeOnTimeout).
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.DisposableHandle;

public interface DelayedDispatcher {
    DisposableHandle invokeOnTimeout(long delayMillis, Task task, CoroutineContext context);
}
