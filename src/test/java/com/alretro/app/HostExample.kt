/*
 * Prints, without asserting, what each module function and each widget event gives, so the output
 * is read by eye. One module definition serves every call, so the pairs that share state see each
 * other: the two CPU snapshots, and the start and stop of error capture around the crashing
 * thread. The widget half registers a printing task handler first. It then treats every receiver
 * in the manifest as a widget provider and sends each one update, resize and delete, in that
 * order, for a widget id it has just bound.
 */
package com.alretro.app

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.reactnativeandroidwidget.RNWidgetProvider
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.CodedException
import expo.modules.tapseenperformance.AlretroPerformanceModule
import kotlin.concurrent.thread
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: plays this code's hosts under Robolectric. As the Expo modules runtime it gives
 * AlretroPerformanceModule the app and a started activity and calls each function by name as JS
 * does; as the launcher and the JS widget task handler it places one widget of each kind and sends
 * it the widget events. Run with `mvn test -Dtest=HostExample`; a plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication()
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val module = AlretroPerformanceModule().apply { appContext = AppContext(app, activity) }.definition()
    // A CodedException becomes the text "error CODE", so a failing function (for example
    // launchApkInstaller when nothing can open it) is printed and the run goes on. Any other
    // exception, such as NoSuchElementException for an unknown function name, ends the run.
    fun call(function: String, vararg args: Any?) {
      val result = try {
        module.call(function, *args)
      } catch (e: CodedException) {
        "error ${e.code}"
      }
      println("${module.name}.$function: $result")
    }

    call("startErrorCapture")
    call("getDeviceInfo")
    call("getDisplayInfo")
    call("getMemorySnapshot")
    call("getCpuSnapshot")
    // The first snapshot only primes; the pause gives the second call an interval to measure.
    Thread.sleep(100)
    call("getCpuSnapshot")
    call("startFrameMetricsSession", "home")
    call("resetFrameMetricsSession", "home")
    call("stopFrameMetricsSession", "home")
    call("canInstallPackages")
    call("openInstallPermissionSettings")
    call("launchApkInstaller", "content://com.alretro.app.files/update.apk")
    // The crash reaches the default handler that startErrorCapture installed, and join makes it
    // land before stopErrorCapture reads what was captured.
    thread(name = "worker") { throw IllegalStateException("example crash") }.join()
    call("stopErrorCapture")

    RNWidgetProvider.registerWidgetTaskHandler { name, id, action -> println("widget task: $name $id $action") }
    val manager = AppWidgetManager.getInstance(app)
    // Without this, bindAppWidgetIdIfAllowed gives false and binds nothing.
    shadowOf(manager).setAllowedToBindAppWidgets(true)
    // Widget ids follow manifest order from 1, so the third receiver gets id 3.
    shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.forEachIndexed { i, provider ->
      val component = ComponentName(app, provider.javaClass)
      manager.bindAppWidgetIdIfAllowed(i + 1, component)
      // Reads back the ids bound to this provider. If the bind had failed the array would be empty
      // and ids[0] would throw.
      val ids = manager.getAppWidgetIds(component)
      // AppWidgetProvider.onReceive picks the callback by action: update goes to onUpdate with the
      // ids array, options-changed to onAppWidgetOptionsChanged, and deleted to onDeleted with a
      // one-element array.
      provider.onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
      provider.onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0])
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, Bundle()))
      provider.onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]))
    }
  }
}
