package unnamed;

import android.content.DialogInterface;

import com.abc.luzmoto.MainActivity;

/**
 * Saves the chosen language as "idioma", applies it and recreates the activity in it.
 */
public class LanguageSelectListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public LanguageSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        // which is the chosen row, so the dialog's rows must follow the order of languageCodes.
        AppSettings.preferences.edit().putInt("idioma", which).apply();
        AppSettings.apply(activity, which);
        // Recreated so every view is rebuilt in the new locale.
        activity.recreate();
    }
}
