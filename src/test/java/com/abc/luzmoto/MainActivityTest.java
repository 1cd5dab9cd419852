/*
 * Tests MainActivity's start-up and layout under Robolectric. It covers the first permission
 * dialog, the user and system lists with their tab counts and index letters, touch on the index
 * bar, and recreation with and without the static loaded lists. It also covers back handling and
 * the sizing of the bottom-bar labels. Most tests begin from AppRun.start, while the permission
 * test builds the activity directly so the first dialog is still open.
 */
package com.abc.luzmoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test public void firstPermissionDialogRequestsGroupZeroOrClosesTheApp() throws Exception {

        // The activity is built directly rather than through AppRun.start, so the group 0
        // permission dialog is still on screen.
        AppRun.install("org.ejemplo.mensajes", "Mensajes", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's title must be entry 0 of DiálogoPermisoTítulo.
        assertEquals(activity.getResources().getStringArray(R.array.DiálogoPermisoTítulo)[0], ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // Allow: group 0 is requested with request code 0; once granted the lists load
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(AppSettings.permissionGroups[0], request.requestedPermissions);
        assertFalse(activity.isFinishing());
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The permission result is delivered by hand after the shadow grants the permissions,
        // since no system dialog runs under Robolectric.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppRun.loaded();
        assertEquals(View.VISIBLE, activity.listsLayout.getVisibility());
        assertEquals("Usuario (2)", activity.tabLayout.getTabAt(0).getText().toString());

        // Refuse: the app closes
        shadowOf(activity.getApplication()).denyPermissions(AppSettings.permissionGroups[0]);
        // With group 0 denied, a fresh activity shows the dialog again. Its negative button must
        // finish the activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertTrue(activity.isFinishing());
    }

    @Test public void listsShowUserAndSystemAppsByLabelWithTheirChecks() throws Exception {

        MainActivity activity = AppRun.start().get();

        // Once loading is done the progress view is INVISIBLE. The tab titles carry the size of
        // each list, three user apps and one system app.
        assertEquals(View.INVISIBLE, activity.progressLayout.getVisibility());
        assertEquals("Usuario (3)", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Sistema (1)", activity.tabLayout.getTabAt(1).getText().toString());
        // Sorted by label, ignoring case
        assertEquals("banco", ((TextView) activity.recyclerView1.getChildAt(0).findViewById(R.id.nombreApp)).getText().toString());
        assertEquals("Mensajes", ((TextView) activity.recyclerView1.getChildAt(2).findViewById(R.id.nombreApp)).getText().toString());
        assertFalse(((CheckBox) activity.recyclerView1.getChildAt(0).findViewById(R.id.marcaApp)).isChecked());
        // Sections are the upper-cased first letters of the labels in list order: banco gives B,
        // LuzMoto gives L, and Mensajes gives M.
        assertArrayEquals(new String[]{"B", "L", "M"}, activity.recyclerView1.sections);

        // The tab shows its own list
        activity.tabLayout.selectTab(activity.tabLayout.getTabAt(1));
        // Selecting tab 1 flips the ViewFlipper to child 1, which holds recyclerView2.
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.viewFlipperRV)).getDisplayedChild());
        AppRun.idleFor(100);
        assertEquals("Ajustes", ((TextView) activity.recyclerView2.getChildAt(0).findViewById(R.id.nombreApp)).getText().toString());
    }

    @Test public void touchingTheIndexBarScrollsToTheLetter() throws Exception {

        // Installs 26 apps labelled "A app" through "Z app", so every letter has a section.
        for (char letter = 'A'; letter <= 'Z'; letter++) AppRun.install("org.ejemplo." + letter, letter + " app", false);
        MainActivity activity = AppRun.start().get();
        RecyclerViewBarraIndices list = activity.recyclerView1;

        // The slot of the letter K, in the bar at the right edge
        int section = Arrays.asList(list.sections).indexOf("K");
        // y is the middle of the letter's slot: top + height × (section + 0.5) / count. For
        // example, if the bar holds 26 letters, K is slot 10 and y lies 10.5/26 of the height
        // below the top.
        float y = list.indexBounds.top + list.indexBounds.height() * (section + 0.5f) / list.sections.length;
        // x is two pixels from the right edge, inside the index bar.
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, list.getWidth() - 2, y, 0));
        AppRun.idle();

        assertEquals(section, list.selectedIndex);
        // The list must scroll so the first app of the section is the first visible row.
        assertEquals(activity.adapter1.getPositionForSection(section), ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        // Lifting the finger must clear the selection back to -1.
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, list.getWidth() - 2, y, 0));
        assertEquals(-1, list.selectedIndex);
    }

    @Test public void recreationShowsTheListsAtOnceOnTheSavedTab() throws Exception {

        ActivityController<MainActivity> controller = AppRun.start();
        controller.get().tabLayout.selectTab(controller.get().tabLayout.getTabAt(1));

        // The lists are static, so they survive recreate within the same process and must show at
        // once on the saved tab.
        controller.recreate();
        MainActivity activity = controller.get();

        assertEquals(View.VISIBLE, activity.listsLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.progressLayout.getVisibility());
        assertEquals(1, activity.tabLayout.getSelectedTabPosition());
        assertEquals(1, activity.adapter2.getItemCount());
        assertEquals("Sistema (1)", activity.tabLayout.getTabAt(1).getText().toString());

        // Saved state without the loaded lists, as after the process was lost: they load again
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Clearing the static lists and loadFinished mimics a lost process while the saved Bundle
        // still holds the tab. The new activity then has to load the lists again.
        MainActivity.listItems1 = MainActivity.listItems2 = null;
        MainActivity.loadFinished = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        AppRun.loaded();
        assertEquals(1, activity.adapter2.getItemCount());
    }

    @Test public void backKeepsTheActivity() throws Exception {

        MainActivity activity = AppRun.start().get();
        // Back goes through the dispatcher, and the activity must not finish.
        activity.getOnBackPressedDispatcher().onBackPressed();

        assertFalse(activity.isFinishing());
    }

    /**
     * Native graphics make the text measure with real fonts. The three bottom labels must then end
     * at exactly the same size, with a tolerance of 0.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test public void bottomBarLabelsShareOneSize() throws Exception {

        MainActivity activity = AppRun.start().get();

        assertEquals(activity.bottomLabels[0].getTextSize(), activity.bottomLabels[1].getTextSize(), 0);
        assertEquals(activity.bottomLabels[0].getTextSize(), activity.bottomLabels[2].getTextSize(), 0);
    }
}
