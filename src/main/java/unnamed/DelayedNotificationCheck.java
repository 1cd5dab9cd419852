package unnamed;

import android.service.notification.StatusBarNotification;

import com.abc.luzmoto.ServicioNotificacion;

/**
 * Handles the app's own test notification as a marked app's one, if it is still showing.
 */
public class DelayedNotificationCheck implements Runnable {

    public final ServicioNotificacion service;
    public final StatusBarNotification notification;

    public DelayedNotificationCheck(ServicioNotificacion service, StatusBarNotification notification) {
        this.service = service;
        this.notification = notification;
    }

    @Override public final void run() {

        // A null result leaves the lock untouched.
        StatusBarNotification[] active = service.getActiveNotifications();
        if (active == null) return;

        // A key matches only while that same notification is still posted. Once it is dismissed,
        // the count does not rise.
        for (StatusBarNotification sbn : active) {
            // Only the first match starts the lock, as in onNotificationPosted
            if (sbn.getKey().equals(notification.getKey()) && ++service.matchedCount == 1) service.updateNotificationLock(true);
        }
    }
}
