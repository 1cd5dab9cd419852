package unnamed;

import android.content.DialogInterface;

import com.abc.luzmoto.MainActivity;

/**
 * Negative button of a permission dialog: closes it without asking, so its entry in dialogStates
 * stays false and PermissionDismissListener takes it as a refusal.
 */
public class PermissionDenyListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public PermissionDenyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        // Only dismisses. The refusal is handled in PermissionDismissListener, which runs for any
        // close.
        dialog.dismiss();
    }
}
