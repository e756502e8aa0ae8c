package com.jetbrains.cidr.execution

import com.intellij.execution.process.ProcessHandler
import kotlinx.coroutines.runBlocking

// Runs the command line in args through the helpers, prints its output.
fun main(args: Array<String>) = runBlocking {
  // ProcessBuilder throws if args is empty.
  val process = ProcessBuilder(*args).start()
  // readText blocks until the process closes its output.
  print(withProcessHandleDestroy({ ProcessHandler(process) }) { execOnIO { process.inputStream.bufferedReader().readText() } })
}
