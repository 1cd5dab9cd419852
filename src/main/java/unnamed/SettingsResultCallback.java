/*
 * Runs when the notification listener settings screen returns; the result itself is ignored and
 * access is checked again through NotificationManager for this app's service component. Granted
 * access turns the switch on and starts the service, and anything else leaves it off.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.abc.luzmoto.MainActivity;
import com.abc.luzmoto.ServicioNotificacion;

/**
 * Back from the notification listener settings: the switch turns on only when access is now
 * granted.
 */
public class SettingsResultCallback implements ActivityResultCallback<ActivityResult> {

    public final MainActivity activity;

    public SettingsResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onActivityResult(ActivityResult result) {

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // The user can return from settings without granting anything, so the answer comes from
        // the system rather than from the result.
        if (notificationManager.isNotificationListenerAccessGranted(new ComponentName(activity, ServicioNotificacion.class))) {
            activity.setActivationState(true);
            activity.startService(new Intent(activity, ServicioNotificacion.class));
        } else activity.setActivationState(false);
    }
}
