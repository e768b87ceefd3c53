// Stand-in for kotlin's SequenceBuilderIterator: state b, the pending iterator d and the
// continuation e of a suspended yieldAll.
package unnamed;

import java.util.Iterator;

public class YieldAllState extends SequenceYieldScope {
    public int b;
    public Iterator d;
    public k4 e;
}
