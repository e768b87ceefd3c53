package unnamed;

import com.cydanix.app.DanmakuView;

/** kind 0 is DanmakuView's frame loop: one frame step, which posts the next while running. */
public final class FrameRunnable implements Runnable {
    public final int kind;
    public final DanmakuView view;

    public FrameRunnable(int kind, DanmakuView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        if (kind == 0) {
            DanmakuView.runFrame(view);
        }
    }
}
