// Stand-in for two R8-merged kotlinx singletons: i is the Job key of a coroutine context, m is
// kotlin's Unit as SequenceYieldScope returns it.
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class CoroutineKeys implements CoroutineContext.Key<ContextElement> {
    public static final CoroutineKeys i = new CoroutineKeys();
    public static final CoroutineKeys m = new CoroutineKeys();
}
