package unnamed;

import android.content.pm.ApplicationInfo;
import android.view.View;

import com.abc.luzmoto.MainActivity;
import com.abc.luzmoto.R;

import java.util.ArrayList;

/**
 * Runs twice: first on loadThread, where it reads and sorts the installed apps, then on the UI
 * thread, where it shows them.
 */
public class LoadItemsTask implements Runnable {

    public final MainActivity activity;

    public LoadItemsTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void run() {

        // loadFinished is set just before the post to the UI thread, which is what tells the two
        // runs apart.
        if (!MainActivity.loadFinished) {

            ArrayList list1 = new ArrayList(), list2 = new ArrayList();

            // The user's apps go to the first list and the system's to the second
            for (ApplicationInfo info : activity.getPackageManager().getInstalledApplications(0)) {
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) list1.add(info);
                else list2.add(info);
            }

            // Built locally and published whole, so the shared lists never hold half the apps.
            MainActivity.listItems1 = list1;
            MainActivity.listItems2 = list2;
            // Order -1 is the only descending one
            MainActivity.sortLists(activity, activity.sortOrder, activity.sortOrder != -1);
            // Set after sorting, so the UI run always sees sorted lists.
            MainActivity.loadFinished = true;

            activity.runOnUiThread(this);
            return;
        }

        // Each tab shows its label followed by the total count, e.g. " (2)" for two user apps.
        activity.tabLayout.getTabAt(0).setText(activity.getString(R.string.lista1) + " (" + MainActivity.listItems1.size() + ")");
        activity.tabLayout.getTabAt(1).setText(activity.getString(R.string.lista2) + " (" + MainActivity.listItems2.size() + ")");
        activity.progressLayout.setVisibility(View.INVISIBLE);
        activity.listsLayout.setVisibility(View.VISIBLE);
        activity.setupLists(0, 0);
    }
}
