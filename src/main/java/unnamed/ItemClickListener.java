/*
 * Callback for picking a VideoItem from a list, together with its adapter position.
 */
package unnamed;

import com.cydanix.app.VideoItem;

public interface ItemClickListener {
    void onItemSelected(VideoItem item, int position);
}
