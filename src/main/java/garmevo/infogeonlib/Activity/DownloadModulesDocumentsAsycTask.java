package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadModulesDocumentsAsycTask {
    // TODO(sync)

    public void getAllModulesDocumentsData(Context context, String cookie, String token, ProgressBar progressBar,
                                           TextView progresTextView, TextView progressBottomText) {
    }
}
