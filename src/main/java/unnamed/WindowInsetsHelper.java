/*
 * Static pass-throughs to WindowInsetsController and WindowInsets.Builder for system bar
 * appearance, insets and visibility by type.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public abstract class WindowInsetsHelper {
  public static void clearLightStatusBars(WindowInsetsController windowInsetsController) {
    // Appearance 0 under mask 8 clears only that bit and leaves other appearance flags as they
    // are.
    windowInsetsController.setSystemBarsAppearance(0, 8);
  }

  public static void setInsets(WindowInsets.Builder builder, int i, Insets insets) {
    builder.setInsets(i, insets);
  }

  public static void setInsetsIgnoringVisibility(WindowInsets.Builder builder, int i, Insets insets) {
    builder.setInsetsIgnoringVisibility(i, insets);
  }

  public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
    // Sets bit 16 alone, the same mask keeping other flags.
    windowInsetsController.setSystemBarsAppearance(16, 16);
  }

  public static void setVisible(WindowInsets.Builder builder, int i, boolean z) {
    builder.setVisible(i, z);
  }
}
