/*
 * Checks, under Robolectric, the path from the activation switch to the notification listener
 * service and from posted notifications to the service's wake lock. The helpers set shadow state
 * before each action. listenerAccess decides which path the switch takes, and startedService reads
 * the service starts it records. lockedService writes the marked set and the interval, locks the
 * device, and connects a fresh service. post feeds one notification through the shadow's active
 * list, and lockHeld reads the newest wake lock. The tests share the static AppSettings state, so
 * each one begins from AppRun.start or lockedService.
 */
package com.abc.luzmoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.HashSet;

import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class DetectionTest {

    /**
     * Grants or revokes notification listener access for the ServicioNotificacion component in the
     * shadow NotificationManager. The switch tests use this to choose which path the click takes.
     */
    public static void listenerAccess(boolean granted) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationListenerAccessGranted(new ComponentName(context, ServicioNotificacion.class), granted);
    }

    /**
     * Each call consumes one recorded service start, so a second call after every start has been
     * read returns null.
     */
    public static Intent startedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * The first click turns the switch on and starts the service. The second click turns it off
     * and must record another start, read separately because the first intent was already
     * consumed.
     */
    @Test public void switchWithAccessStartsAndStopsTheService() throws Exception {

        MainActivity activity = AppRun.start().get();
        listenerAccess(true);

        activity.activationSwitch.performClick();
        assertTrue(AppSettings.activated && AppSettings.preferences.getBoolean("activar", false));
        assertEquals(ServicioNotificacion.class.getName(), startedService().getComponent().getClassName());

        activity.activationSwitch.performClick();
        assertFalse(activity.activationSwitch.isChecked() || AppSettings.preferences.getBoolean("activar", true));
        assertNotNull(startedService());
    }

    /**
     * Both returns from settings report RESULT_CANCELED, so the switch's state has to follow the
     * listener access alone, not the result code.
     */
    @Test public void switchWithoutAccessOpensTheSettingsAndTurnsOnOnlyWhenGrantedThere() throws Exception {

        MainActivity activity = AppRun.start().get();

        activity.activationSwitch.performClick();
        assertFalse(activity.activationSwitch.isChecked());
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());

        // Back without access: stays off
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(activity.activationSwitch.isChecked());

        // Back with access: on, and the service starts
        activity.activationSwitch.performClick();
        // Access is granted before the result arrives, as when the user enables it on the settings
        // screen.
        listenerAccess(true);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.activationSwitch.isChecked());
        assertEquals(ServicioNotificacion.class.getName(), startedService().getComponent().getClassName());
    }

    /**
     * Denying permission group 1 makes the click ask through a dialog. Its negative button must
     * leave the switch and AppSettings.activated off without closing the activity, unlike refusing
     * group 0.
     */
    @Test public void refusingNotificationsKeepsTheSwitchOff() throws Exception {

        MainActivity activity = AppRun.start().get();
        shadowOf(activity.getApplication()).denyPermissions(AppSettings.permissionGroups[1]);

        activity.activationSwitch.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle();

        assertFalse(activity.activationSwitch.isChecked() || AppSettings.activated);
        assertFalse(activity.isFinishing());
    }

    @Test public void testButtonPostsTheAppsOwnNotification() throws Exception {

        MainActivity activity = AppRun.start().get();

        activity.findViewById(R.id.botonPrueba).performClick();

        // The notification is looked up with a null tag and id 1.
        assertNotNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(null, 1));
    }

    // The listener connected, with the device locked and its screen off
    public static ServicioNotificacion lockedService() {
        // commit writes synchronously, so the marked set, holding only org.marcada, and the 3000
        // ms interval are stored before the service is built.
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.preferences = null;
        context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit().putStringSet("listaPaquetes", new HashSet<>(Arrays.asList("org.marcada"))).putInt("intervalo", 3000).commit();
        shadowOf(context.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
        // buildService only runs onCreate, so the listener connection is triggered by hand.
        ServicioNotificacion service = Robolectric.buildService(ServicioNotificacion.class).create().get();
        service.onListenerConnected();
        return service;
    }

    /**
     * Each post adds a notification with id 7 for the given package and passes the newest active
     * notification to onNotificationPosted. A null category is allowed.
     */
    public static void post(ServicioNotificacion service, String packageName, String category) {
        Notification notification = new Notification();
        notification.category = category;
        shadowOf(service).addActiveNotification(packageName, 7, notification);
        service.onNotificationPosted(service.getActiveNotifications()[service.getActiveNotifications().length - 1]);
    }

    /**
     * Only the most recently created wake lock is read, so a test with no lock created yet gets
     * false.
     */
    public static boolean lockHeld() {
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        return wakeLock != null && wakeLock.isHeld();
    }

    /**
     * With the 3000 ms interval, the lock is held right after the post and released once 3000 ms
     * of looper time pass.
     */
    @Test public void markedAppHoldsTheLockUntilTheIntervalEnds() {

        ServicioNotificacion service = lockedService();

        post(service, "org.marcada", Notification.CATEGORY_MESSAGE);
        assertTrue(lockHeld());
        AppRun.idleFor(3000);
        assertFalse(lockHeld());
    }

    /**
     * A marked notification with no category still counts. SCREEN_ON must mark the screen
     * interactive, and USER_PRESENT must release the lock and bring matchedCount back to 0.
     */
    @Test public void theScreenIsFollowedAndUnlockingEndsTheLock() {

        ServicioNotificacion service = lockedService();
        post(service, "org.marcada", null);

        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        service.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppRun.idle();

        assertTrue(service.screenInteractive);
        assertFalse(lockHeld());
        assertEquals(0, service.matchedCount);
    }

    /**
     * One post comes from an unmarked package and one from a marked package with CATEGORY_ALARM,
     * and neither may take the lock.
     */
    @Test public void unmarkedAppsAndExcludedCategoriesTakeNoLock() {

        ServicioNotificacion service = lockedService();

        post(service, "org.otra", Notification.CATEGORY_MESSAGE);
        post(service, "org.marcada", Notification.CATEGORY_ALARM);
        assertFalse(lockHeld());
    }

    /**
     * A notification from the service's own package takes no lock at once. After 1400 ms it must
     * be holding the lock with a count of 1.
     */
    @Test public void ownTestNotificationStillShowingTakesTheLock() {

        ServicioNotificacion service = lockedService();

        post(service, service.getPackageName(), null);
        assertFalse(lockHeld());
        AppRun.idleFor(1400);

        assertTrue(lockHeld());
        assertEquals(1, service.matchedCount);
    }
}
