/*
 * Receives screen broadcasts for the notification service: screen on and off set its
 * screenInteractive flag, an unlock ends the lock through updateNotificationLock(false), and other
 * actions are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.abc.luzmoto.ServicioNotificacion;

/**
 * Keeps the service's screenInteractive up to date, and ends the lock once the user unlocks.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    public final ServicioNotificacion service;

    public ScreenStateReceiver(ServicioNotificacion service) {
        this.service = service;
    }

    @Override public final void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // equals is called on the constant, so a null action falls through every branch without an
        // exception.
        if (Intent.ACTION_SCREEN_ON.equals(action)) service.screenInteractive = true;
        else if (Intent.ACTION_SCREEN_OFF.equals(action)) service.screenInteractive = false;
        else if (Intent.ACTION_USER_PRESENT.equals(action)) service.updateNotificationLock(false);
    }
}
