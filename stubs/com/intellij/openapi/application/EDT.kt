// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing

val Dispatchers.EDT get() = Dispatchers.Swing
