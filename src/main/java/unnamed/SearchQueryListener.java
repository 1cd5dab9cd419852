package unnamed;

import androidx.appcompat.widget.SearchView;

import com.abc.luzmoto.MainActivity;

/**
 * Filters both lists to the apps whose label contains the typed text.
 */
public class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final MainActivity activity;

    public SearchQueryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final boolean onQueryTextSubmit(String query) {
        // Submitting filters the same way as typing.
        return onQueryTextChange(query);
    }

    @Override public final boolean onQueryTextChange(String newText) {

        // The lists exist only once loaded
        if (activity.adapter1 == null) return false;

        // Both lists take the same text, so switching tabs keeps the search.
        activity.adapter1.filter(newText);
        activity.adapter2.filter(newText);

        return true;
    }
}
