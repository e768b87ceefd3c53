// Stand-in for the R8-named static that hands a list to its receiver.
package unnamed;

import java.util.List;

public final class ListDispatcher {
    public static void dispatch(ListTarget target, List items) {
        target.onList(items);
    }
}
