/*
 * Handles the bottom bar buttons by their tag: two of them mark or unmark every app shown on the
 * selected tab's list, and the third cycles the sort order, saves it, sorts both full lists again
 * and refilters them with their current queries.
 */
package unnamed;

import android.view.View;

import com.abc.luzmoto.MainActivity;

/**
 * The three buttons of the bottom bar, told apart by their tags.
 */
public class BottomBarClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public BottomBarClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View view) {

        // The adapter of the list on the selected tab
        ItemAdapter adapter = (activity.tabLayout.getSelectedTabPosition() == 0) ? activity.adapter1 : activity.adapter2;

        switch ((String) view.getTag()) {

            case "ActivarTodas":
                // Only the rows left by the current filter are passed, so apps hidden by the
                // search keep their state.
                adapter.mark(activity, adapter.shown, true);
                break;

            case "DesactivarTodas":
                adapter.mark(activity, adapter.shown, false);
                break;

            case "Ordenar":
                // -1 (descending), 0 (ascending), 1 (alternate), then -1 again
                activity.sortOrder = (activity.sortOrder == 1) ? -1 : activity.sortOrder + 1;
                AppSettings.preferences.edit().putInt("tipoOrdenItems", activity.sortOrder).apply();
                MainActivity.sortLists(activity, activity.sortOrder, activity.sortOrder != -1);
                // Sorting reorders items in place, so each shown list must be rebuilt from the
                // same query to follow the new order.
                activity.adapter1.filter(activity.adapter1.query);
                activity.adapter2.filter(activity.adapter2.query);
                break;
        }
    }
}
