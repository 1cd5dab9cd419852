/*
 * Positive button of the interval dialog: turns the picker's seconds into milliseconds, stores
 * them, and restarts the service only while detection is active so that it takes the new value.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.NumberPicker;

import com.abc.luzmoto.MainActivity;
import com.abc.luzmoto.ServicioNotificacion;

/**
 * Saves the picked seconds as "intervalo", in milliseconds.
 */
public class IntervalOkListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final NumberPicker numberPicker;

    public IntervalOkListener(MainActivity activity, NumberPicker numberPicker) {
        this.activity = activity;
        this.numberPicker = numberPicker;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        // Picking 5 stores 5000; apply writes asynchronously, but later reads in this process see
        // the value at once.
        AppSettings.preferences.edit().putInt("intervalo", numberPicker.getValue() * 1000).apply();
        // A running service rereads the interval in onStartCommand
        if (AppSettings.activated) activity.startService(new Intent(activity, ServicioNotificacion.class));
    }
}
