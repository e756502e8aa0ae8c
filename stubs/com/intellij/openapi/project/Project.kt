// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.project

interface Project
