package core.app.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Starting the app's services.
 */
public final class ServiceUtils {

    private ServiceUtils() {
    }

    /** Starts a service that goes into the foreground (as a foreground service from Android 8.0). */
    public static void startService(Context context, Class<? extends Service> service) {
        ContextCompat.startForegroundService(context, new Intent(context, service));
    }
}
