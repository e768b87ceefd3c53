// Stand-in for kotlinx.coroutines' reflective lookup of
// ScheduledThreadPoolExecutor.setRemoveOnCancelPolicy (null where it is missing).
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class ReflectionHelper {
    public static final Method setRemoveOnCancelPolicy = find();

    private static Method find() {
        try {
            return ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", boolean.class);
        } catch (Throwable t) {
            return null;
        }
    }
}
