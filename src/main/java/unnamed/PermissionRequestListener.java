package unnamed;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.abc.luzmoto.MainActivity;

/**
 * Positive button of a permission dialog: asks for the missing permissions of the group, with the
 * group id as request code; onRequestPermissionsResult takes the answer.
 */
public class PermissionRequestListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final String[] permissions;
    public final int id;
    // The dialog's entry in dialogStates, the last one added when the dialog was built
    public final int state;

    public PermissionRequestListener(MainActivity activity, String[] permissions, int id) {
        this.activity = activity;
        this.permissions = permissions;
        this.id = id;
        // Fixed at construction, so dialogs added later do not shift it.
        state = activity.dialogStates.size() - 1;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        // Marked as answered, so the dismiss that follows is not taken as a refusal
        activity.dialogStates.set(state, true);
        // The request code is the group id, the index into AppSettings.permissionGroups, so the
        // result tells which group answered.
        ActivityCompat.requestPermissions(activity, permissions, id);
    }
}
