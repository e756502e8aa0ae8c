// Stand-in for the IntelliJ Platform.
package com.intellij.execution.process

open class ProcessHandler(private val process: Process) {
  /**
   * Destroys the process directly, without the platform's listeners.
   */
  fun destroyProcess() = process.destroy()
}
