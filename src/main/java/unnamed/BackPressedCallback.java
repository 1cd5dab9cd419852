package unnamed;

import androidx.activity.OnBackPressedCallback;

import com.abc.luzmoto.MainActivity;

/**
 * Back sends the task to the background instead of destroying the activity, so the loaded lists
 * stay.
 */
public class BackPressedCallback extends OnBackPressedCallback {

    public final MainActivity activity;

    public BackPressedCallback(MainActivity activity, boolean enabled) {
        super(enabled);
        this.activity = activity;
    }

    @Override public final void handleOnBackPressed() {
        // Passing true moves the task back even when this activity is not its root.
        activity.moveTaskToBack(true);
    }
}
