/*
 * Only dismisses the dialog passed to it, so on this path nothing is written to the preferences
 * and no service is started.
 */
package unnamed;

import android.content.DialogInterface;

import com.abc.luzmoto.MainActivity;

/**
 * Closes the interval dialog without saving.
 */
public class IntervalCancelListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public IntervalCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
