// Stand-in for kotlinx.coroutines' Job.Key: the key of the job in a coroutine context.
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class CoroutineKeys implements CoroutineContext.Key<ContextElement> {
    public static final CoroutineKeys JOB = new CoroutineKeys();
}
