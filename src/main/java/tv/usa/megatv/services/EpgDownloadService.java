/*
 * Declares a Service whose onBind returns null, so clients cannot bind to it.
 */
package tv.usa.megatv.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EpgDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
