package unnamed;

/** One timed comment; time in seconds, positions and sizes in pixels, speed in px per second. */
public final class DanmakuItem {
    public float time;
    public String type;
    public String text;
    public int textColor;
    public int strokeColor;
    public float textSize;
    public boolean hidden;
    public float x;
    public float y;
    public float textWidth;
    public float speed;
    /** When the item became active, in ms of playback; fixed items leave after a few seconds. */
    public long shownAtMs = -1;
}
