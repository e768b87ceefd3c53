package unnamed;

import android.content.Context;

public final class DeviceUtils {
    /** A screen whose shorter side is at least 600dp counts as a tablet. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
