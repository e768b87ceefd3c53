/*
 * Sends clicks from several main-screen views to MainActivity handlers, picking the handler by an
 * action number fixed at construction.
 */
package unnamed;

import android.view.View;

import com.cydanix.app.MainActivity;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Numbers 0 to 7 each pick one handler. 8, or any other value including a negative one,
        // falls through to onScrollTopClick, so an unknown code never throws.
        switch (this.action) {
            case 0 -> MainActivity.onSearchClick(this.activity, view);
            case 1 -> MainActivity.onHistoryClick(this.activity, view);
            case 2 -> MainActivity.onClearHistoryClick(this.activity, view);
            case 3 -> MainActivity.onSettingsClick(this.activity, view);
            case 4 -> MainActivity.onClearProgressClick(this.activity, view);
            case 5 -> MainActivity.onGbookClicked(this.activity, view);
            case 6 -> MainActivity.onHelpClick(this.activity, view);
            case 7 -> MainActivity.onTvHelpClick(this.activity, view);
            default -> MainActivity.onScrollTopClick(this.activity, view);
        }
    }
}
