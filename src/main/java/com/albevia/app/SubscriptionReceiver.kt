package com.albevia.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The payment-day alarm of one subscription ("id"): Subscriptions.deliver posts or re-arms it. */
class SubscriptionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Subscriptions.deliver(context, intent.getStringExtra("id") ?: return)
    }
}
