/*
 * Runs the periodic fallback job: each start makes one recovery attempt and finishes, and a
 * stopped job is retried only while recovery is wanted.
 */
package com.garlaren.together;

import android.app.job.JobParameters;
import android.app.job.JobService;

public final class ConnectionJob extends JobService {
    @Override public boolean onStartJob(JobParameters parameters) {
        ConnectionRecovery.restore(this);
        return false;
    }

    @Override public boolean onStopJob(JobParameters parameters) {
        return ConnectionRecovery.wanted(this);
    }
}
