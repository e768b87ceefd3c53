/*
 * Adapts an iterator of Map.Entry objects so it yields each entry's key when kind is 0, and its
 * value for any other kind.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class EntryMapIterator extends MappingIterator {
    public final int kind;

    public EntryMapIterator(Iterator it, int i) {
        super(it);
        this.kind = i;
    }

    @Override
    public final Object transform(Object obj) {
        if (this.kind != 0) {
            return ((Map.Entry) obj).getValue();
        }
        return ((Map.Entry) obj).getKey();
    }
}
