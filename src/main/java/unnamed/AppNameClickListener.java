package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.abc.luzmoto.MainActivity;

/**
 * Opens the app's page in the store and closes the about dialog.
 */
public class AppNameClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final AlertDialog dialog;

    public AppNameClickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * The dialog closes whether or not a store app took the link.
     */
    @Override public final void onClick(View view) {

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException exception) { // Sin tienda en el dispositivo
        }

        // Dismissed even when no store opened, so a click always closes the dialog.
        dialog.dismiss();
    }
}
