package garmevo.infogeonlib.Activity;

import android.content.Context;

public class DownloadModulesAsynTask {
    // TODO(sync)

    public void getAllModulessData(Context context, String cookie, String token) {
    }
}
