/*
 * Tests the options-menu dialogs of MainActivity. The interval picker saves seconds as
 * milliseconds only on OK. The theme and language choices are saved, and the activity reappears
 * with them. The About links start store intents and still close the dialog when no store can
 * handle them. open clicks a menu item and returns the newest dialog, and content reaches the view
 * placed inside the dialog's custom frame.
 */
package com.abc.luzmoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MenuDialogsTest {

    public static AlertDialog open(MainActivity activity, int item) {
        // Assumes the item shows a dialog, and returns whichever dialog is newest.
        shadowOf(activity).clickMenuItem(item);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // The view that onOptionsItemSelected gave the dialog
    public static ViewGroup content(AlertDialog dialog) {
        // Child 0 of the custom frame is the view the dialog was given.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    @Test public void intervalOkSavesTheMillisecondsAndCancelSavesNothing() throws Exception {

        MainActivity activity = AppRun.start().get();
        activity.setActivationState(true);

        AlertDialog dialog = open(activity, R.id.tiempoIntervalo);
        ((NumberPicker) content(dialog).getChildAt(0)).setValue(12);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(12000, AppSettings.preferences.getInt("intervalo", 0));
        // The running service rereads the interval
        assertNotNull(shadowOf(activity.getApplication()).getNextStartedService());

        // Reopening the dialog must show the saved value 12. Cancelling after picking 20 must
        // leave 12000 stored.
        dialog = open(activity, R.id.tiempoIntervalo);
        NumberPicker picker = (NumberPicker) content(dialog).getChildAt(0);
        assertEquals(12, picker.getValue());
        picker.setValue(20);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertEquals(12000, AppSettings.preferences.getInt("intervalo", 0));
    }

    @Test public void aThemeIsSavedAndTheActivityShowsInIt() throws Exception {

        ActivityController<MainActivity> controller = AppRun.start();

        ((ViewGroup) content(open(controller.get(), R.id.temas)).getChildAt(0)).getChildAt(1).performClick();
        // The theme change recreates the activity, so the test waits for the lists before reading
        // the new activity's theme.
        AppRun.loaded();

        TypedValue background = new TypedValue();
        controller.get().getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(1, AppSettings.preferences.getInt("tema", 0));
        // The resolved window background must equal this exact ARGB value once theme 1 is applied.
        assertEquals(0xFF263238, background.data);
    }

    @Test public void aLanguageIsSavedAndTheActivityShowsInIt() throws Exception {

        ActivityController<MainActivity> controller = AppRun.start();

        // Item 1 stores 1 under "idioma", and the recreated activity must then show the English
        // tab title.
        open(controller.get(), R.id.idioma).getListView().performItemClick(null, 1, 1);
        AppRun.loaded();

        assertEquals(1, AppSettings.preferences.getInt("idioma", 0));
        assertEquals("User (3)", controller.get().tabLayout.getTabAt(0).getText().toString());
    }

    @Test public void aboutLinksOpenTheStoreOrNothingWithoutOne() throws Exception {

        MainActivity activity = AppRun.start().get();

        AlertDialog dialog = open(activity, R.id.acerca);
        dialog.findViewById(R.id.texto1).performClick();
        // The first link opens the store page for the app's own package and dismisses the dialog.
        assertEquals("market://details?id=com.abc.luzmoto", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        open(activity, R.id.acerca).findViewById(R.id.texto2).performClick();
        // The second link opens a store search by publisher.
        assertEquals("market://search?q=pub:Marta%20Lozano%20Vidal", shadowOf(activity).getNextStartedActivity().getDataString());

        // No store on the device
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity fail when nothing resolves the intent. The
        // click must survive that, record no activity and still close the dialog.
        dialog = open(activity, R.id.acerca);
        dialog.findViewById(R.id.texto1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(dialog.isShowing());
    }
}
