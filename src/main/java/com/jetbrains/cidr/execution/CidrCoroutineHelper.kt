/*
 * Lets blocking callers run work on the IO dispatcher, on the EDT or under a modal progress
 * dialog, and ties a process handler's lifetime to a coroutine scope. In withProcessHandleDestroy,
 * a launched watcher job and the body share an AtomicReference holding the handler. The handler is
 * stored before the body runs, and when the watcher is cancelled it destroys the process.
 */
package com.jetbrains.cidr.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.application.EDT
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.progress.checkCanceled
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls

/**
 * Blocks the calling thread in a cancellable runBlocking while block runs on the IO dispatcher,
 * then returns its value or rethrows its exception.
 */
fun <T> runWithContextPropagationAndIndicator(block: () -> T): T =
  runBlockingCancellable {
    withContext(Dispatchers.IO, RunBlockClosure(block))
  }

@Throws(ExecutionException::class)
fun <T> runComputableWithModalProgressBlocking(project: Project, @Nls(capitalization = Nls.Capitalization.Title) title: String, computable: ThrowableComputable<T, ExecutionException>): T =
  runWithModalProgressBlocking(project, title) { computable.compute() }

/**
 * Blocks the current thread until computable has run on the EDT; an ExecutionException it throws
 * reaches the caller.
 */
fun <T> runOnEDT(computable: ThrowableComputable<T, ExecutionException>): T =
  runBlockingCancellable {
    withContext(Dispatchers.EDT) { computable.compute() }
  }

// runs the block on the IO dispatcher only when the registry flag is enabled
fun <T> execOnIO(block: () -> T): T {
  if (Registry.`is`("cidr.run.processes.on.io")) {
    return runBlockingCancellable {
      withContext(Dispatchers.IO) {
        block()
      }
    }
  } else {
    // With the flag off, block runs on the caller's thread with no cancellable wrapper.
    return block()
  }
}

suspend fun <T, Handler : ProcessHandler> withProcessHandleDestroy(processHandlerSupplier: () -> Handler,
                                                                   block: suspend CoroutineScope.(Handler) -> T): T = coroutineScope {
  val processHandlerRef = AtomicReference<Handler>()
  val job = launch(block = DestroyProcessOnCancellationClosure(processHandlerRef))
  // Throws before the process is started if the scope is already cancelled.
  checkCanceled()
  // the handler is always created; if the scope was already cancelled, the process is destroyed right away
  Cancellation.computeInNonCancelableSection<Any, Nothing> {
    val processHandler = processHandlerSupplier()
    processHandlerRef.set(processHandler)
    if (job.isCancelled) processHandler.destroyProcess()
  }
  val result = try {
    block(processHandlerRef.get())
  }
  catch (e: Throwable) {
    job.cancel()
    throw e
  }
  // The watcher is cancelled on both the normal and the throwing path, and its finally then calls
  // destroyProcess, so a normal return ends the process too.
  job.cancel()
  return@coroutineScope result
}

/**
 * Adapts a plain function to the suspend (CoroutineScope) -> T shape that withContext expects; the
 * scope argument is unused.
 */
private class RunBlockClosure<T>(private val block: () -> T) : suspend (CoroutineScope) -> T {
  override suspend fun invoke(scope: CoroutineScope): T = block()
}

private class DestroyProcessOnCancellationClosure<Handler : ProcessHandler>(private val processHandlerRef: AtomicReference<Handler>) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      awaitCancellation()
    }
    finally {
      // The reference is still null if cancellation comes before the supplier has run; the
      // isCancelled check after storing the handler covers that case.
      processHandlerRef.get()?.destroyProcess()
    }
  }
}
