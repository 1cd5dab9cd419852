package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.abc.luzmoto.R;

import java.util.Locale;

/**
 * Settings shared by the activity, the index bar and the notification listener.
 */
public class AppSettings {

    /**
     * Every reader here dereferences it, so it must be assigned before the first use.
     */
    public static SharedPreferences preferences;
    public static boolean activated = false;
    public static int themeIndex = 0;
    // One theme per entry of R.array.Temas, in the same order
    public static final int[] themes = {R.style.TemaClaro, R.style.TemaOscuro};
    /**
     * languages and languageCodes are parallel. The saved "idioma" index picks from both, and
     * index 0 is the default.
     */
    public static final String[] languages = {"Español", "English"};
    public static final String[] languageCodes = {"es", "en"};
    // Group 0: listing every installed app; group 1: posting notifications, before listener access
    public static final String[][] permissionGroups = {{Manifest.permission.QUERY_ALL_PACKAGES}, {Manifest.permission.POST_NOTIFICATIONS}};

    // Applies the language at index, or the saved one ("idioma") when index is -1
    public static void apply(Activity activity, int index) {

        // An index outside languageCodes throws ArrayIndexOutOfBoundsException.
        if (index == -1) index = preferences.getInt("idioma", 0);

        Resources resources = activity.getResources();
        // Works on a copy, so the resources change only through updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(new Locale(languageCodes[index]));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
