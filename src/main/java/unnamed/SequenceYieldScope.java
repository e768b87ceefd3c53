/*
 * Starts a yield-all step. An empty source returns Unit at once without suspending. Otherwise the
 * iterator, state 2 and the continuation are stored on the YieldAllState, and the call suspends.
 */
package unnamed;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class SequenceYieldScope {
    public final Object yieldAll(SourceIterable source, Continuation continuation) {
        Iterator iterator = source.iterator();
        // This instance must actually be a YieldAllState, or the cast fails.
        YieldAllState state = (YieldAllState) this;
        if (!iterator.hasNext()) {
            return Unit.INSTANCE;
        }
        state.nextIterator = iterator;
        state.state = 2;
        state.nextStep = continuation;
        Intrinsics.checkNotNullParameter(continuation, "frame");
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
