/*
 * Checks the coroutine helpers by observing which thread runs each block, that a value comes back,
 * and that cancelling a caller kills its child process.
 */
package com.jetbrains.cidr.execution

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import java.awt.EventQueue
import kotlin.test.*
import kotlinx.coroutines.*

class CidrCoroutineHelperTest {
  @Test
  fun runWithContextPropagationAndIndicatorRunsOnAnotherThread() =
    assertNotSame(Thread.currentThread(), runWithContextPropagationAndIndicator { Thread.currentThread() })

  @Test
  fun runComputableWithModalProgressBlockingReturnsValue() =
    assertEquals(42, runComputableWithModalProgressBlocking(object : Project {}, "Title") { 42 })

  @Test
  fun runOnEDTRunsOnEventDispatchThread() = assertTrue(runOnEDT { EventQueue.isDispatchThread() })

  @Test
  fun execOnIORunsOnIOOnlyWhenRegistryKeyIsOn() {
    val caller = Thread.currentThread()
    assertSame(caller, execOnIO { Thread.currentThread() })
    // The stub Registry reads this JVM system property, so setting it moves execOnIO off the
    // caller thread.
    System.setProperty("cidr.run.processes.on.io", "true")
    assertNotSame(caller, execOnIO { Thread.currentThread() })
    // Cleared so later tests in the same JVM see the key off again.
    System.clearProperty("cidr.run.processes.on.io")
  }

  @Test
  fun withProcessHandleDestroyDestroysProcessWhenCallerIsCancelled() = runBlocking {
    val process = ProcessBuilder("sleep", "30").start()
    val caller = launch(Dispatchers.IO) { withProcessHandleDestroy({ ProcessHandler(process) }) { process.waitFor() } }
    // Gives the process and helper time to start before cancelling.
    delay(500)
    withTimeout(5000) { caller.cancelAndJoin() }
    assertFalse(process.isAlive)
  }
}
