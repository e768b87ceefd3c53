// Stand-in for kotlin's CoroutineContext.Key as AbstractCoroutineContextKey holds it.
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface ContextKey extends CoroutineContext.Key<ContextEntry> {
}
