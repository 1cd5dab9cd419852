/*
 * Builds a test notification on the channel NotificationHelper creates and posts it with tag null
 * and id 1; posting again with the same tag and id replaces the earlier one instead of adding
 * another.
 */
package unnamed;

import android.view.View;

import androidx.core.app.NotificationCompat;

import com.abc.luzmoto.MainActivity;
import com.abc.luzmoto.R;

/**
 * Posts the app's own notification (tag null, id 1), so the user can try the lock.
 */
public class TestButtonListener implements View.OnClickListener {

    public final MainActivity activity;

    public TestButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View view) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, NotificationHelper.CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_info).setContentTitle(activity.getString(R.string.app_name)).setContentText(activity.getString(R.string.notificacionPrueba));

        // The channel must exist before posting, so getInstance, which creates it, runs first.
        NotificationHelper.getInstance(activity.getApplicationContext()).notificationManager.notify(null, 1, builder.build());
    }
}
