package me.galnetra.android.freezer.core;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Scheduled by SystemEventReceiver when the screen goes off: freezes all, then the job is done.
 */
public class FreezeAllJobService extends JobService {

  @Override
  public boolean onStartJob(JobParameters params) {
    CoreService.requestFreezeAll(this);
    return false;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    return false;
  }
}
