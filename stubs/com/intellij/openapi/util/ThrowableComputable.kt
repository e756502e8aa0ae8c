// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.util

fun interface ThrowableComputable<T, E : Throwable> {
  fun compute(): T
}
