// Stand-in for kotlinx.coroutines' JobSupport: a job with a parent handle (t attaches, p reads),
// handlesException (m), onCancelComplete (n) and cancel (d).
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public class Xa implements ContextElement {
    private JobState parentHandle;
    public volatile CancellationException cancellation;

    public Xa(boolean active) {
    }

    /** initParentJob: a child of an Xa parent holds a T2 handle on it. */
    public final void t(ContextElement parent) {
        parentHandle = parent instanceof Xa ? new T2((Xa) parent) : null;
    }

    public final JobState p() {
        return parentHandle;
    }

    public boolean m() {
        return true;
    }

    public boolean n() {
        return false;
    }

    public void d(CancellationException cause) {
        cancellation = cause;
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return CoroutineKeys.i;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
}
