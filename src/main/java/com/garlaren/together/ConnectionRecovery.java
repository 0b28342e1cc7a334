/*
 * Keeps the background connection service alive while the user has it enabled and a token is
 * stored. Two triggers lead to restore(): an idle-capable alarm broadcast to ConnectionReceiver
 * and a persisted periodic job. restore() checks a running service or starts it, then sets the
 * alarm again, so each attempt schedules the next. When recovery is no longer wanted, both
 * triggers are cancelled. Start failures are saved in preferences with a timestamp, and status()
 * turns the service state into the text shown to the user.
 */
package com.garlaren.together;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

final class ConnectionRecovery {
    static final int ALARM_ID = 7042;
    static final int JOB_ID = 7041;
    static final String ACTION = "com.garlaren.together.RESTORE_CONNECTION";

    /**
     * "enabled" defaults to true, so only a missing or empty token turns recovery off on a fresh
     * install.
     */
    static boolean wanted(Context context) {
        return TogetherService.preferences(context).getBoolean("enabled", true)
                && !TogetherService.preferences(context).getString("token", "").isEmpty();
    }

    /**
     * The same request code and action give the same PendingIntent each time, so a new alarm
     * replaces the old one and cancel() finds it.
     */
    static PendingIntent alarm(Context context) {
        return PendingIntent.getBroadcast(context, ALARM_ID,
                new Intent(context, ConnectionReceiver.class).setAction(ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static void schedule(Context context, long delay) {
        if (!wanted(context)) {
            cancel(context);
            return;
        }

        // Elapsed real time ignores wall-clock changes, and the alarm may fire during Doze; a
        // delay of 300000 fires about five minutes later, possibly later still.
        context.getSystemService(AlarmManager.class).setAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay,
                alarm(context));

        // The periodic job is a fallback in case the alarm is lost.
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // An existing job is left alone so its period is not restarted on every call.
        if (scheduler.getPendingJob(JOB_ID) != null) return;
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, ConnectionJob.class))
                .setPersisted(true)
                .setPeriodic(15 * 60_000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        scheduler.schedule(job);
    }

    static void cancel(Context context) {
        context.getSystemService(AlarmManager.class).cancel(alarm(context));
        context.getSystemService(JobScheduler.class).cancel(JOB_ID);
    }

    /**
     * Returns false when Android refuses the foreground start; the reason is recorded and another
     * attempt is set for five minutes later.
     */
    static boolean start(Context context) {
        try {
            context.startForegroundService(new Intent(context, TogetherService.class));
            return true;
        } catch (RuntimeException failure) {
            failure(context, "Android не разрешил запуск фоновой связи", failure);
            // Retry in five minutes.
            schedule(context, 5 * 60_000);
            return false;
        }
    }

    static void restore(Context context) {
        if (!wanted(context)) {
            cancel(context);
            return;
        }
        TogetherService service = TogetherService.instance;
        // A service already in the foreground is only asked to check its connection.
        if (service != null && service.foregroundRunning) service.checkConnection();
        else start(context);
        // Refresh the alarm after every attempt.
        schedule(context, 5 * 60_000);
    }

    static void failure(Context context, String message, Exception failure) {
        TogetherService.preferences(context).edit()
                .putString("connectionFailure", message + " (" + failure.getClass().getSimpleName() + ")")
                .putLong("connectionFailureAt", System.currentTimeMillis())
                .apply();
    }

    static String status(Context context) {
        // Checked in order: switched off, service not running, online, and otherwise the service's
        // own status text.
        if (!TogetherService.preferences(context).getBoolean("enabled", true))
            return "Выключено";
        TogetherService service = TogetherService.instance;
        if (service == null || !service.foregroundRunning)
            return "Включено · служба остановлена";
        return service.online ? "Соединение работает" : service.status;
    }
}
