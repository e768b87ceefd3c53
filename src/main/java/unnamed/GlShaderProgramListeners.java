package unnamed;

import androidx.media3.common.GlTextureInfo;
import androidx.media3.effect.GlShaderProgram;

/**
 * All three methods are empty. Calling them never reaches the listener.
 */
public abstract class GlShaderProgramListeners {
  public static void notifyFrameProcessed(GlShaderProgram.InputListener inputListener, GlTextureInfo glTextureInfo) {}

  public static void notifyInputEnded(GlShaderProgram.InputListener inputListener) {}

  public static void notifyReadyToAcceptInput(GlShaderProgram.InputListener inputListener) {}
}
