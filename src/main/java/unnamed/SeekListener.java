package unnamed;

public interface SeekListener {
    /** progress runs from 0 to 1000. */
    void onSeekProgress(int progress);
}
