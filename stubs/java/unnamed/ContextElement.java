// Stand-in for kotlinx.coroutines' Job as a coroutine-context element that can be cancelled.
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

public interface ContextElement extends CoroutineContext.Element {
    void cancel(CancellationException cause);
}
