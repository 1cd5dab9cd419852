/*
 * Compares two apps by the label their PackageManager loads, ignoring case, and negates the result
 * when descending.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.abc.luzmoto.MainActivity;

import java.util.Comparator;

/**
 * Orders apps by their label, ignoring case.
 */
public class ItemComparator implements Comparator<ApplicationInfo> {

    public final PackageManager packageManager;
    public final boolean ascending;

    public ItemComparator(MainActivity activity, boolean ascending) {
        packageManager = activity.getPackageManager();
        this.ascending = ascending;
    }

    @Override public final int compare(ApplicationInfo a, ApplicationInfo b) {
        // Labels are loaded on each comparison; with ascending false, "banco" against "Mensajes"
        // gives a positive value, so Mensajes comes first.
        int result = a.loadLabel(packageManager).toString().compareToIgnoreCase(b.loadLabel(packageManager).toString());
        return ascending ? result : -result;
    }
}
