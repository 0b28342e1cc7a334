/*
 * Selector that returns a subscription's minute as a comparable ordering key.
 */
package com.albevia.app

private object ByMinute : (Subscription) -> Comparable<*> {
    override fun invoke(subscription: Subscription): Comparable<*> {
        return subscription.minute
    }
}
