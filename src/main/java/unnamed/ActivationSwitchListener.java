package unnamed;

import android.content.Intent;
import android.widget.CompoundButton;

import com.abc.luzmoto.MainActivity;
import com.abc.luzmoto.ServicioNotificacion;

/**
 * The toolbar switch that turns detection on and off.
 */
public class ActivationSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final MainActivity activity;

    public ActivationSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Turning on needs group 1 granted and listener access. While either is still pending, the
     * later permission or settings callbacks set the switch instead of this method.
     */
    @Override public final void onCheckedChanged(CompoundButton button, boolean isChecked) {

        if (isChecked) {

            // Saved first: onRequestPermissionsResult reads it when the group 1 dialog is shown
            AppSettings.preferences.edit().putBoolean("activar", true).apply();

            // When group 1 is not granted, nothing more happens here. A refusal in the permission
            // dialog turns the switch back off.
            if (activity.checkPermissionGroup(1)) {

                // Without listener access the settings screen opens and SettingsResultCallback
                // decides on return
                if (activity.requestNotificationAccess()) activity.setActivationState(false);
                else {
                    activity.setActivationState(true);
                    activity.startService(new Intent(activity, ServicioNotificacion.class));
                }
            }

        } else {

            activity.setActivationState(false);
            // onStartCommand reads "activar" false and unbinds the listener
            activity.startService(new Intent(activity, ServicioNotificacion.class));
        }
    }
}
