// Stand-in for expo-modules-core's CodedException: the error that the Expo modules runtime hands
// to JS with its code. That runtime can't run on a JVM.
package expo.modules.kotlin.exception

open class CodedException(val code: String, message: String?, cause: Throwable?) :
  Exception(message, cause)
