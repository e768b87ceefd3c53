// Stand-in for a kotlin CoroutineContext.Element as a polymorphic context key maps it.
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface ContextEntry extends CoroutineContext.Element {
}
