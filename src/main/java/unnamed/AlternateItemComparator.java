/*
 * Sorts apps with marked packages before the rest, and each part by label ignoring case; when not
 * ascending the whole result is negated, so unmarked apps come first with labels reversed.
 */
package unnamed;

import android.content.pm.ApplicationInfo;

import com.abc.luzmoto.MainActivity;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Orders the marked apps (those in "listaPaquetes") first, and each part by label.
 */
public class AlternateItemComparator implements Comparator<ApplicationInfo> {

    public final ItemComparator labelComparator;
    public final Set<String> marked;
    public final boolean ascending;

    public AlternateItemComparator(MainActivity activity, boolean ascending) {
        labelComparator = new ItemComparator(activity, true);
        marked = AppSettings.preferences.getStringSet("listaPaquetes", new HashSet<String>());
        this.ascending = ascending;
    }

    @Override public final int compare(ApplicationInfo a, ApplicationInfo b) {
        // Negated membership makes a marked app false, which Boolean.compare ranks first: marked a
        // against unmarked b gives compare(false, true) = -1.
        int result = Boolean.compare(!marked.contains(a.packageName), !marked.contains(b.packageName));
        if (result == 0) result = labelComparator.compare(a, b);
        return ascending ? result : -result;
    }
}
