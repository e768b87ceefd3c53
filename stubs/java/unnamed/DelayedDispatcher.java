// Stand-in for kotlinx.coroutines' Delay: runs a block after a delay (invokeOnTimeout).
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface DelayedDispatcher {
    b6 p(long delayMillis, Task task, CoroutineContext context);
}
