// Stand-in for the IntelliJ Platform.
package com.intellij.execution

class ExecutionException : Exception()
