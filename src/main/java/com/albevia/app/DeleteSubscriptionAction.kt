/*
 * Callback that deletes one subscription by id, reloads the full list into shared state and then
 * clears deletingId; the reload must follow the delete so the removed item disappears.
 */
package com.albevia.app

import android.content.Context
import androidx.compose.runtime.MutableState

internal class DeleteSubscriptionAction(
    private val context: Context,
    private val subscription: Subscription,
    private val subscriptions: MutableState<List<Subscription>>,
    private val deletingId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        Subscriptions.delete(context, subscription.id)
        subscriptions.value = Subscriptions.all(context)
        deletingId.value = null
    }
}
