/*
 * Tests the list controls of MainActivity against the apps that AppRun.start installs: three user
 * apps labelled banco, LuzMoto and Mensajes, and one system app, android.ejemplo.ajustes. Row
 * clicks and the mark-all and unmark-all buttons change the "listaPaquetes" set in the
 * preferences. The third bottom button cycles the sort order, which persists across a restart. The
 * search field filters both adapters and rebuilds the index sections.
 */
package com.abc.luzmoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.widget.CheckBox;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class ListControlsTest {

    /**
     * Returns an empty set when nothing has been marked yet. The returned set is only read, as
     * Android requires for getStringSet results.
     */
    public static Set<String> marked() {
        return AppSettings.preferences.getStringSet("listaPaquetes", new HashSet<String>());
    }

    /**
     * Labels come out in the adapter's shown order, so the array comparisons below check sorting
     * and filtering together.
     */
    public static String[] labels(ArrayList<ApplicationInfo> apps, MainActivity activity) {
        String[] labels = new String[apps.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = apps.get(i).loadLabel(activity.getPackageManager()).toString();
        return labels;
    }

    @Test public void clickingARowMarksAndUnmarksItsApp() throws Exception {

        MainActivity activity = AppRun.start().get();
        // The activation is switched on first so that a running service is there to be told about
        // the change.
        activity.setActivationState(true);

        // Row 0 is banco, the first by label, so its package org.ejemplo.banco is the one marked.
        activity.recyclerView1.getChildAt(0).performClick();
        AppRun.idle();
        assertEquals(new HashSet<>(Arrays.asList("org.ejemplo.banco")), marked());
        // The running service rereads the set
        assertNotNull(shadowOf(activity.getApplication()).getNextStartedService());
        assertTrue(((CheckBox) activity.recyclerView1.getChildAt(0).findViewById(R.id.marcaApp)).isChecked());

        // A second click on the same row removes the package again, leaving the set empty.
        activity.recyclerView1.getChildAt(0).performClick();
        assertTrue(marked().isEmpty());
    }

    @Test public void activateAllAndDeactivateAllChangeTheListOfTheSelectedTab() throws Exception {

        MainActivity activity = AppRun.start().get();
        // Tab 1 holds the system list, whose only app is android.ejemplo.ajustes, so the buttons
        // act on that list alone.
        activity.tabLayout.selectTab(activity.tabLayout.getTabAt(1));

        activity.bottomButtons[1].performClick(); // ActivarTodas
        assertEquals(new HashSet<>(Arrays.asList("android.ejemplo.ajustes")), marked());

        activity.bottomButtons[0].performClick(); // DesactivarTodas
        assertTrue(marked().isEmpty());
        // Deactivating a list with nothing marked changes nothing
        activity.bottomButtons[0].performClick();
        assertTrue(marked().isEmpty());
    }

    @Test public void sortMovesThroughTheOrdersAndKeepsThemAfterARestart() throws Exception {

        MainActivity activity = AppRun.start().get();
        // Row 2 is Mensajes, so that marked-first order has something to lift to the top.
        activity.recyclerView1.getChildAt(2).performClick(); // Mensajes, marcada

        // Each press advances the order from 0 to 1 to -1 and back to 0. The five presses here end
        // on -1, which the restart must restore.
        activity.bottomButtons[2].performClick(); // 1: marked first
        assertArrayEquals(new String[]{"Mensajes", "banco", "LuzMoto"}, labels(activity.adapter1.shown, activity));
        activity.bottomButtons[2].performClick(); // -1: descending
        assertArrayEquals(new String[]{"Mensajes", "LuzMoto", "banco"}, labels(activity.adapter1.shown, activity));
        activity.bottomButtons[2].performClick(); // 0: ascending
        assertArrayEquals(new String[]{"banco", "LuzMoto", "Mensajes"}, labels(activity.adapter1.shown, activity));
        activity.bottomButtons[2].performClick();
        activity.bottomButtons[2].performClick();

        activity = AppRun.start().get();
        assertEquals(-1, activity.sortOrder);
        assertArrayEquals(new String[]{"Mensajes", "LuzMoto", "banco"}, labels(activity.adapter1.shown, activity));
    }

    @Test public void searchFiltersBothListsIgnoringCase() throws Exception {

        MainActivity activity = AppRun.start().get();
        SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.Buscar).getActionView();

        // Only banco contains "an" when case is ignored. The system list ends up empty, and the
        // index keeps the single section B.
        searchView.setQuery("AN", false);
        assertArrayEquals(new String[]{"banco"}, labels(activity.adapter1.shown, activity));
        assertEquals(0, activity.adapter2.getItemCount());
        assertArrayEquals(new String[]{"B"}, activity.recyclerView1.sections);

        // An empty query shows every app again
        searchView.setQuery("", false);
        assertEquals(3, activity.adapter1.getItemCount());
        assertEquals(1, activity.adapter2.getItemCount());
    }
}
