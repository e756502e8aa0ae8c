// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.progress

import com.intellij.openapi.util.ThrowableComputable
import kotlinx.coroutines.*

object Cancellation {
  // Calls compute directly, unlike the platform, which runs it non-cancellable.
  fun <T, E : Throwable> computeInNonCancelableSection(computable: ThrowableComputable<T, E>) = computable.compute()
}

suspend fun checkCanceled() = currentCoroutineContext().ensureActive()

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T) = runBlocking(block = action)
