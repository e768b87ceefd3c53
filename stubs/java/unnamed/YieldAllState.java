// Stand-in for kotlin's SequenceBuilderIterator: the state, the pending iterator and the
// continuation of a suspended yieldAll.
package unnamed;

import java.util.Iterator;

import kotlin.coroutines.Continuation;

public class YieldAllState extends SequenceYieldScope {
    public int state;
    public Iterator nextIterator;
    public Continuation nextStep;
}
