package garmevo.infogeonlib.Activity;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class NetworkSchedulerService extends JobService {
    // TODO(upload)

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
