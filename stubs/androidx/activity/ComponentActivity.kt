// Stands in for androidx.activity (ComponentActivity, OnBackPressedDispatcher, OnBackPressedCallback):
// an android.app.Activity that hands the back key to BackHandler callbacks and activity results to the
// launchers of rememberLauncherForActivityResult.
package androidx.activity

import android.app.Activity
import android.content.Intent

open class ComponentActivity : Activity() {
    val onBackPressedDispatcher = OnBackPressedDispatcher { super.onBackPressed() }
    internal val results = HashMap<Int, (Int, Intent?) -> Unit>()
    private var nextRequest = 0xF000

    internal fun register(callback: (Int, Intent?) -> Unit): Int = nextRequest++.also { results[it] = callback }

    @Deprecated("as in androidx") override fun onBackPressed() = onBackPressedDispatcher.onBackPressed()

    @Deprecated("as in androidx") override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        results[requestCode]?.invoke(resultCode, data) ?: super.onActivityResult(requestCode, resultCode, data)
    }
}

/** The newest enabled callback takes the back key; without one the activity's own back runs. */
class OnBackPressedDispatcher internal constructor(private val fallback: () -> Unit) {
    internal val callbacks = ArrayList<OnBackPressedCallback>()
    fun addCallback(callback: OnBackPressedCallback) { callbacks += callback; callback.dispatcher = this }
    fun hasEnabledCallbacks() = callbacks.any { it.isEnabled }
    fun onBackPressed() = callbacks.lastOrNull { it.isEnabled }?.handleOnBackPressed() ?: fallback()
}

abstract class OnBackPressedCallback(var isEnabled: Boolean) {
    internal var dispatcher: OnBackPressedDispatcher? = null
    abstract fun handleOnBackPressed()
    fun remove() { dispatcher?.callbacks?.remove(this) }
}
