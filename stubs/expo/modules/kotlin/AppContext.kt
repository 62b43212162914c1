// Stand-in for expo-modules-core's app context, which the Expo modules runtime inside a React
// Native app fills in; that runtime can't run on a JVM, so the host that creates a module gives it
// the app's context and the foreground activity itself.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context

class AppContext(val reactContext: Context?, val currentActivity: Activity?)
