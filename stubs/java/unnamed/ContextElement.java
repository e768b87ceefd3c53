// Stand-in for kotlinx.coroutines' Job as a coroutine-context element.
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface ContextElement extends CoroutineContext.Element {
}
