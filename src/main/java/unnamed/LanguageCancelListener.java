/*
 * Dismisses the dialog only: "idioma" stays as saved, no locale is applied and the activity is not
 * recreated, unlike the select listener.
 */
package unnamed;

import android.content.DialogInterface;

import com.abc.luzmoto.MainActivity;

/**
 * Closes the language dialog without saving.
 */
public class LanguageCancelListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public LanguageCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
