// Stand-in for kotlin's Continuation as the sequence builder stores it.
package unnamed;

import kotlin.coroutines.Continuation;

public interface k4 extends Continuation<Object> {
}
