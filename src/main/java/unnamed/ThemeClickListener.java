package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.abc.luzmoto.MainActivity;

/**
 * Saves the chosen theme as "tema" and recreates the activity, which sets it in onCreate.
 */
public class ThemeClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int index;
    public final AlertDialog dialog;

    public ThemeClickListener(MainActivity activity, int index, AlertDialog dialog) {
        this.activity = activity;
        this.index = index;
        this.dialog = dialog;
    }

    @Override public final void onClick(View view) {
        // index is the theme's position in AppSettings.themes.
        AppSettings.preferences.edit().putInt("tema", index).apply();
        // Dismissed before recreate, so the dialog does not outlive its activity's window.
        dialog.dismiss();
        activity.recreate();
    }
}
