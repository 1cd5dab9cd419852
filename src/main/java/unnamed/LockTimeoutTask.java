package unnamed;

import com.abc.luzmoto.ServicioNotificacion;

/**
 * Ends the lock when the interval runs out.
 */
public class LockTimeoutTask implements Runnable {

    public final ServicioNotificacion service;

    public LockTimeoutTask(ServicioNotificacion service) {
        this.service = service;
    }

    /**
     * Ends the lock whatever the screen state. Unlocking can end it earlier through
     * ScreenStateReceiver.
     */
    @Override public final void run() {
        service.updateNotificationLock(false);
    }
}
