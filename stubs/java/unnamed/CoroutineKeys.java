// Stand-in for the kotlinx singleton i: the Job key of a coroutine context.
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class CoroutineKeys implements CoroutineContext.Key<ContextElement> {
    public static final CoroutineKeys i = new CoroutineKeys();
}
