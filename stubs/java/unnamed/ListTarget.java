// Stand-in for a library receiver of a list that TaskRunnable kind 10 delivers.
package unnamed;

import java.util.List;

public interface ListTarget {
    void onList(List items);
}
