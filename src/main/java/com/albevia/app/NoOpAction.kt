/*
 * A stateless action that does nothing when invoked; being private, only this file can use it.
 */
package com.albevia.app

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
