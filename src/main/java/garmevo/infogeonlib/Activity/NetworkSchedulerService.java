package garmevo.infogeonlib.Activity;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import garmevo.infogeonlib.Util.GarvezoUtil;

/**
 * The network job HomePageActivity schedules, and a service it starts and stops with itself:
 * whenever the network is there it starts the scheduled upload (JobIntentConnectionService).
 */
public class NetworkSchedulerService extends JobService {

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startUpload();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // While the home screen runs this service, each change of the network is heard here.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        startUpload();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    private void startUpload() {
        if (GarvezoUtil.isOnline(this)) {
            JobIntentConnectionService.start(this);
        }
    }
}
