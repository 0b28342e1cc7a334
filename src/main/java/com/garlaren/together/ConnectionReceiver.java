/*
 * Receives the recovery alarm that ConnectionRecovery sets and makes one restore attempt, which
 * also sets the next alarm.
 */
package com.garlaren.together;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ConnectionReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        if (ConnectionRecovery.ACTION.equals(intent.getAction())) ConnectionRecovery.restore(context);
    }
}
