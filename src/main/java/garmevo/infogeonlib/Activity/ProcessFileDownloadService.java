package garmevo.infogeonlib.Activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class ProcessFileDownloadService extends Service {
    // TODO(content)

    static Map<String, Long> downloadId = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
