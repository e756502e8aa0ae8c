// Stand-in for the IntelliJ Platform.
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.*

fun <T> runWithModalProgressBlocking(project: Project, title: String, action: suspend CoroutineScope.() -> T) = runBlocking(block = action)
