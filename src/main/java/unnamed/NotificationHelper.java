package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.abc.luzmoto.R;

/**
 * Holds the system NotificationManager, with the channel of the app's test notification.
 */
public class NotificationHelper {

    /**
     * TestButtonListener posts to this channel, which must exist before the notification is
     * posted.
     */
    public static final String CHANNEL_ID = "prueba";
    public final NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating an existing channel again changes nothing
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.botonPrueba), NotificationManager.IMPORTANCE_DEFAULT));
    }

    /**
     * Builds a new helper on every call, so the channel creation runs every time.
     */
    public static NotificationHelper getInstance(Context context) {
        return new NotificationHelper(context);
    }
}
