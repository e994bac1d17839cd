package garmevo.infogeonlib.Activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadContentService extends Service {
    // TODO(sync)

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
