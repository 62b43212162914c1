// Stand-in for expo-modules-core's Module, the base class of an Expo native module. The Expo
// modules runtime that creates modules and calls them from JS can't run on a JVM, so the host
// gives the module its appContext and calls its definition's functions by name.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData
}
