/*
 * Keeps the flipper in step with the tabs: the selected tab's position is used as the child index,
 * so tab 0 shows the first list and tab 1 the second.
 */
package unnamed;

import android.widget.ViewFlipper;

import com.abc.luzmoto.MainActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * Shows the list of the selected tab.
 */
public class TabFlipperListener implements TabLayout.OnTabSelectedListener {

    public final MainActivity activity;
    public final ViewFlipper viewFlipper;

    public TabFlipperListener(MainActivity activity, ViewFlipper viewFlipper) {
        this.activity = activity;
        this.viewFlipper = viewFlipper;
    }

    @Override public final void onTabSelected(TabLayout.Tab tab) {
        viewFlipper.setDisplayedChild(tab.getPosition());
    }

    /**
     * Unselecting and reselecting need no change, since the next selection sets the child.
     */
    @Override public final void onTabUnselected(TabLayout.Tab tab) {}

    @Override public final void onTabReselected(TabLayout.Tab tab) {}
}
