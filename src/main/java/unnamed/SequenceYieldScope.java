package unnamed;

import java.util.Iterator;

public abstract class SequenceYieldScope {
    public final Object yieldAll(SourceIterable source, k4 continuation) {
        Iterator iterator = source.iterator();
        YieldAllState state = (YieldAllState) this;
        CoroutineKeys unit = CoroutineKeys.m;
        // An empty source returns at once without suspending. Otherwise the iterator is stored
        // first, then it suspends.
        if (!iterator.hasNext()) {
            return unit;
        }
        state.d = iterator;
        state.b = 2;
        state.e = continuation;
        xa.g(continuation, "frame");
        return y4.COROUTINE_SUSPENDED;
    }
}
