// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.util.registry

object Registry {
  /**
   * Reads a JVM system property, not the IDE registry.
   */
  fun `is`(key: String) = java.lang.Boolean.getBoolean(key)
}
