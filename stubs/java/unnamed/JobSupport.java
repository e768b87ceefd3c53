// Stand-in for kotlinx.coroutines' JobSupport: a job with a parent handle (initParentJob attaches,
// getParentHandle reads), handlesException, onCancelComplete and cancel.
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public class JobSupport implements ContextElement {
    private JobState parentHandle;
    public volatile CancellationException cancellation;

    /**
     * The active flag is ignored here. kotlinx.coroutines starts a job as new when it is false.
     */
    public JobSupport(boolean active) {
    }

    /** A child of a JobSupport parent holds a ChildHandleNode on it. */
    public final void initParentJob(ContextElement parent) {
        parentHandle = parent instanceof JobSupport ? new ChildHandleNode((JobSupport) parent) : null;
    }

    public final JobState getParentHandle() {
        return parentHandle;
    }

    public boolean getHandlesException() {
        return true;
    }

    public boolean getOnCancelComplete() {
        return false;
    }

    @Override
    public void cancel(CancellationException cause) {
        // Only records cause. kotlinx.coroutines also cancels the job and its children.
        cancellation = cause;
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return CoroutineKeys.JOB;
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
