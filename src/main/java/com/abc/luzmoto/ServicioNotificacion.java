/*
 * Keeps the device awake for a set time when a notification from a chosen package arrives while
 * the screen is off or the keyguard is locked. On connect and on each start command it loads an
 * enabled flag, an interval and a package set from shared preferences. Matching posts raise
 * matchedCount and matching removals lower it. The first match calls updateNotificationLock(true),
 * which holds a partial wake lock and posts a LockTimeoutTask. Reaching zero, or destroying the
 * service, calls updateNotificationLock(false), which resets the count, cancels notification 1,
 * releases the lock and drops pending handler work. A ScreenStateReceiver is registered on
 * connect.
 */
package com.abc.luzmoto;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.HashSet;

import unnamed.AppSettings;
import unnamed.DelayedNotificationCheck;
import unnamed.LockTimeoutTask;
import unnamed.NotificationHelper;
import unnamed.ScreenStateReceiver;

public class ServicioNotificacion extends NotificationListenerService {

    public static final int DEFAULT_VALUE = 0;
    public boolean enabled = false, screenInteractive = false;
    public NotificationHelper notifier;
    public PowerManager.WakeLock wakeLock;
    public Handler handler = null;
    public PowerManager powerManager;
    /**
     * Package names copied into a new set rather than holding the preferences' own set.
     */
    public HashSet listedPackages;
    public ScreenStateReceiver screenReceiver;
    public Notification lastNotification;
	/**
	 * Milliseconds, 10000 by default.
	 */
	public int  intervalMillis;
    /**
     * Matched posts minus matched removals; updateNotificationLock(false) sets it back to 0.
     */
    public int matchedCount = 0;

    @Override
    public final void onDestroy() {
        super.onDestroy();
        updateNotificationLock(false);
		if (screenReceiver != null) unregisterReceiver(screenReceiver);
    }

    @Override
    public final void onListenerConnected() {
        if (AppSettings.preferences == null) AppSettings.preferences = getSharedPreferences("Preferencias", MODE_PRIVATE);
        enabled = AppSettings.preferences.getBoolean("activar", true);
        intervalMillis = AppSettings.preferences.getInt("intervalo", 10000);
        listedPackages = new HashSet<String>(AppSettings.preferences.getStringSet("listaPaquetes", new HashSet<String>()));
		// Also stores powerManager for reuse by updateNotificationLock.
		screenInteractive = (powerManager = (PowerManager)getSystemService(POWER_SERVICE)).isInteractive();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// A reconnection first unregisters the receiver of the previous connection; the last one is
		// unregistered in onDestroy.
		if (screenReceiver != null) unregisterReceiver(screenReceiver);
		screenReceiver = new ScreenStateReceiver(this);
		registerReceiver(screenReceiver, filter);
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
		// The app's own notifications go to a DelayedNotificationCheck after 1400 ms and skip all
		// matching below.
		if (sbn.getPackageName().equals(getPackageName())) {
			new Handler().postDelayed(new DelayedNotificationCheck(this, sbn), 1400);
			return;
		}
		if (!enabled || listedPackages == null || listedPackages.size() == 0) return;
		
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// Acts only when the screen is off or the keyguard is locked; a missing KeyguardManager
		// counts as unlocked.
		if (screenInteractive && (keyguardManager == null || !keyguardManager.isKeyguardLocked())) return;

		Notification notification = sbn.getNotification();
        if (notification != null) {
			String cat = notification.category;
			if (cat != null) {
				// Notifications in these categories are ignored; a null or other category goes on
				// to package matching.
				switch (cat) {
					case Notification.CATEGORY_TRANSPORT:
					case Notification.CATEGORY_STOPWATCH:
					case Notification.CATEGORY_NAVIGATION:
					case Notification.CATEGORY_PROMO:
					case Notification.CATEGORY_CALL:
					case Notification.CATEGORY_ERROR:
					case Notification.CATEGORY_PROGRESS:
					case Notification.CATEGORY_SERVICE:
					case Notification.CATEGORY_SYSTEM:
					case Notification.CATEGORY_RECOMMENDATION:
					case Notification.CATEGORY_ALARM:
					case Notification.CATEGORY_SOCIAL:
					case Notification.CATEGORY_WORKOUT:
					case Notification.CATEGORY_LOCATION_SHARING:
						return;
				}
			}
		}

		String packageName = sbn.getPackageName();
		boolean shouldLock = listedPackages != null && !packageName.equals(getPackageName()) && listedPackages.contains(packageName);
	
        // Only the step from 0 to 1 acquires: two matching posts make the count 2 but acquire
        // once.
        if (shouldLock && ++matchedCount == 1) updateNotificationLock(true);
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification sbn) {
        // Removals after a reset cannot push the count below zero.
        if (matchedCount > 0) {
			String packageName = sbn.getPackageName();
			boolean shouldLock = listedPackages != null && !packageName.equals(getPackageName()) && listedPackages.contains(packageName);
			// Counting down 2 to 1 to 0 releases the lock only on reaching 0.
			if (shouldLock) if (--matchedCount == 0) updateNotificationLock(false);
        }
    }

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		// Reloads the same keys and defaults as onListenerConnected, so changed preferences take
		// effect without a reconnect.
		if (AppSettings.preferences == null) AppSettings.preferences = getSharedPreferences("Preferencias", MODE_PRIVATE);
        enabled = AppSettings.preferences.getBoolean("activar", true);
        intervalMillis = AppSettings.preferences.getInt("intervalo", 10000);
        listedPackages = new HashSet<String>(AppSettings.preferences.getStringSet("listaPaquetes", new HashSet<String>()));

        // Ciclo de vida para q preferencia se aplique si el servicio no se a reiniciado
        try {
            if (enabled) requestRebind(new ComponentName(getApplicationContext(), ServicioNotificacion.class));
            else requestUnbind();
        } catch (Exception ignored) {}
		
		return super.onStartCommand(intent, flags, startId);
	}

    public final void updateNotificationLock(boolean acquire) {
        // Acquires only when enabled and the keyguard is locked; otherwise it takes the release
        // path.
        if (acquire && enabled) {
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
                // Uses the calling thread's looper, or the main looper if that thread has none.
                if (handler == null) handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
                // Created once and reused on later acquisitions.
                if (powerManager == null || wakeLock == null) wakeLock = (powerManager = (PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LuzMoto:Tag");
                // The timeout outlasts the posted task by 10 s: an interval of 10000 holds the
                // lock up to 20000 ms, and the task runs at 10000.
                wakeLock.acquire(intervalMillis + 10000);
                handler.postDelayed(new LockTimeoutTask(this), intervalMillis);
            } else updateNotificationLock(false);
        } else {
            // Resetting the count lets the next matching post acquire again.
            matchedCount = 0;
            if (notifier == null) notifier = NotificationHelper.getInstance(getApplicationContext());
            notifier.notificationManager.cancel(null, 1);
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            // Drops every pending post on this handler, including any LockTimeoutTask.
            if (handler != null) handler.removeCallbacksAndMessages(null);
        }
    }
}
