// Stands in for androidx.activity.compose (androidx.activity:activity-compose): setContent, BackHandler,
// rememberLauncherForActivityResult and ManagedActivityResultLauncher, on the stand-in ComponentActivity
// and ComposeView.
package androidx.activity.compose

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext

/**
 * Each call builds a new ComposeView and replaces the activity's content view, unlike androidx,
 * which reuses a ComposeView that is already the content.
 */
fun ComponentActivity.setContent(content: @Composable () -> Unit) =
    setContentView(ComposeView(this).apply { setContent(content) })

private fun Context.activity(): ComponentActivity = this as? ComponentActivity ?: (this as ContextWrapper).baseContext.activity()

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val current = rememberUpdatedState(onBack)
    val callback = remember { object : OnBackPressedCallback(enabled) { override fun handleOnBackPressed() = current.value() } }
    SideEffect { callback.isEnabled = enabled }
    val dispatcher = LocalContext.current.activity().onBackPressedDispatcher
    DisposableEffect(dispatcher) { dispatcher.addCallback(callback); onDispose { callback.remove() } }
}

class ManagedActivityResultLauncher<I, O> internal constructor(
    private val activity: ComponentActivity, private val contract: State<ActivityResultContract<I, O>>, onResult: (O) -> Unit,
) {
    private val requestCode = activity.register { code, data -> onResult(contract.value.parseResult(code, data)) }
    fun launch(input: I) = activity.startActivityForResult(contract.value.createIntent(activity, input), requestCode)
    internal fun unregister() { activity.results.remove(requestCode) }
}

@Composable
fun <I, O> rememberLauncherForActivityResult(contract: ActivityResultContract<I, O>, onResult: (O) -> Unit): ManagedActivityResultLauncher<I, O> {
    val current = rememberUpdatedState(onResult)
    val currentContract = rememberUpdatedState(contract)
    val activity = LocalContext.current.activity()
    // Results reach onResult only while this same activity instance lives, as the request code
    // comes from an in-memory counter; androidx's registry instead keeps a saved key across
    // activity recreation.
    val launcher = remember { ManagedActivityResultLauncher(activity, currentContract) { current.value(it) } }
    DisposableEffect(launcher) { onDispose { launcher.unregister() } }
    return launcher
}
