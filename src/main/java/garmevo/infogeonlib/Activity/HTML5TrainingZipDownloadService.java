package garmevo.infogeonlib.Activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HTML5TrainingZipDownloadService extends Service {
    // TODO(content)

    static Map<String, Long> downloadId = new HashMap<>();

    static void deleteDirectory(File directory) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
