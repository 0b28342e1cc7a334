/*
 * Selector that returns a subscription's name as a comparable ordering key.
 */
package com.albevia.app

private object ByName : (Subscription) -> Comparable<*> {
    override fun invoke(subscription: Subscription): Comparable<*> {
        return subscription.name
    }
}
