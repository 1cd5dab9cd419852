package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.abc.luzmoto.MainActivity;

/**
 * Opens the author's page in the store and closes the about dialog; the clicked text is the
 * author's name.
 */
public class AuthorClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final AlertDialog dialog;

    public AuthorClickListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    @Override public final void onClick(View view) {

        try {
            // Trimmed and URL-encoded, so spaces or symbols in the name still form one pub: query.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(((TextView) view).getText().toString().trim()))));
        } catch (ActivityNotFoundException exception) { // Sin tienda en el dispositivo
        }

        dialog.dismiss();
    }
}
