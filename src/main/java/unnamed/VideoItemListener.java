package unnamed;

/** The same callback as ItemClickListener, under the name ListenerAdapter implements. */
public interface VideoItemListener extends ItemClickListener {
}
