// Stand-in for Guava AbstractFuture's AtomicHelper (and, R8-merged into it, the Lists.transform
// that mapList stands for).
package unnamed;

import java.util.List;

public abstract class ReferenceUpdater {
    public abstract void setThread(Waiter waiter, Thread thread);

    public abstract void setNext(Waiter waiter, Waiter next);

    public abstract boolean casWaiters(AbstractFuture future, Waiter expect, Waiter update);

    public abstract boolean casState(AbstractFuture future, Listeners expect, Listeners update);

    public abstract boolean casValue(AbstractFuture future, Object expect, Object update);

    public abstract Listeners getAndResetState(AbstractFuture future);

    public abstract Waiter getAndResetWaiters(AbstractFuture future);

    /**
     * Guava picks a random-access view for RandomAccess lists. This stub builds a TransformedList
     * whatever the list's kind.
     */
    public static List mapList(List list, MappingFunction function) {
        return new TransformedList(list, function);
    }
}
