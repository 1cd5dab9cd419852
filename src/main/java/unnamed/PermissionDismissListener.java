package unnamed;

import android.content.DialogInterface;

import com.abc.luzmoto.MainActivity;

/**
 * A permission dialog closed without a request is a refusal: for group 0 the app closes, for
 * group 1 the switch stays off.
 */
public class PermissionDismissListener implements DialogInterface.OnDismissListener {

    public final MainActivity activity;
    public final int id;
    public final int state;

    public PermissionDismissListener(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
        // The entry added last when this dialog was built, so this listener must be created right
        // after that entry is added.
        state = activity.dialogStates.size() - 1;
    }

    @Override public final void onDismiss(DialogInterface dialog) {

        // Any close that did not go through the positive button counts as a refusal.
        if ((boolean) activity.dialogStates.get(state)) return; // Se pidieron los permisos

        if (id == 0) activity.finishAffinity(); // Como en onRequestPermissionsResult
        else activity.setActivationState(false);
    }
}
