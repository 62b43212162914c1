/*
 * Tests the AlretroPerformance module the way JS reaches it: by function name on its definition.
 * Each case builds a fresh module with a chosen context and activity, either of which may be null,
 * to check both the normal result and the fallback when one is missing. Robolectric shadows set
 * the inputs, such as refresh rate, memory info, install permission and whether intents resolve,
 * and they record the intents the module starts. Results are read as maps keyed as JS reads them.
 * Failures are checked by their CodedException code through codeOf.
 */
package expo.modules.tapseenperformance

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.ModuleDefinitionData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlretroPerformanceModuleTest {
  private val app: Application = RuntimeEnvironment.getApplication()

  /** The module as the Expo host gives it its app context and calls it by name. */
  private fun host(context: Context?, activity: Activity?): ModuleDefinitionData =
    AlretroPerformanceModule().apply { appContext = AppContext(context, activity) }.definition()

  /**
   * The activity is created, started and resumed, so it has a display and its started intents are
   * recorded by its shadow.
   */
  private fun started() = Robolectric.buildActivity(Activity::class.java).setup().get()

  /**
   * The runtime cast checks only that the result is a Map. Key and value types are taken on trust.
   */
  @Suppress("UNCHECKED_CAST")
  private fun ModuleDefinitionData.map(function: String, vararg args: Any?) =
    call(function, *args) as Map<String, Any?>

  /**
   * Gives the code of the CodedException that block throws, and fails the test if none is thrown.
   * Other exceptions propagate. Because fail throws, the empty string only satisfies the return
   * type.
   */
  private fun codeOf(block: () -> Unit): String {
    try {
      block()
    } catch (e: CodedException) {
      return e.code
    }
    fail("no CodedException")
    return ""
  }

  @Test
  fun deviceInfoNamesTheBuild() {
    val module = host(app, null)
    assertEquals("AlretroPerformance", module.name)
    val info = module.map("getDeviceInfo")
    assertEquals(Build.MODEL, info["model"])
    assertEquals(Build.VERSION.RELEASE, info["androidVersion"])
    assertEquals(35, info["sdkInt"])
  }

  @Test
  fun displayInfoGivesTheFrameBudgetOfTheRefreshRate() {
    val activity = started()
    // The rate is set on the activity's own display, so the module has to read it through the
    // activity.
    shadowOf(activity.display).setRefreshRate(120f)
    val display = host(app, activity).map("getDisplayInfo")
    assertEquals(120.0, display["refreshRateHz"])
    // 1000 ms / 120 Hz = 8.33 ms per frame.
    assertEquals(8.33, display["frameBudgetMs"] as Double, 0.01)
    assertTrue(display["widthPx"] as Int > 0)

    // Without an activity the expected fallback is 60 Hz, a budget of 1000 / 60 = 16.67 ms, and a
    // zero size.
    val none = host(app, null).map("getDisplayInfo")
    assertEquals(60.0, none["refreshRateHz"])
    assertEquals(16.67, none["frameBudgetMs"] as Double, 0.01)
    assertEquals(0, none["widthPx"])
    assertEquals(0, none["heightPx"])
  }

  @Test
  fun memorySnapshotReadsTheDeviceAndIsUnavailableWithoutContext() {
    val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // 4096 MiB in bytes, as a Long. As an Int, 4096 * 1024 * 1024 = 2^32 would overflow to 0.
    shadowOf(activityManager).setMemoryInfo(
      ActivityManager.MemoryInfo().apply { totalMem = 4096L * 1024 * 1024 }
    )
    val memory = host(app, null).map("getMemorySnapshot")
    assertEquals(true, memory["available"])
    // 4294967296 bytes / 1048576 = 4096.0, so the module is expected to report MiB as a Double.
    assertEquals(4096.0, memory["totalRamMb"])
    assertTrue(memory["javaHeapMb"] as Double > 0)

    // Without a context the snapshot is marked unavailable and gives null totals rather than
    // zeros.
    val none = host(null, null).map("getMemorySnapshot")
    assertEquals(false, none["available"])
    assertEquals("unavailable", none["source"])
    assertNull(none["totalRamMb"])
  }

  @Test
  fun cpuSnapshotPrimesOnTheFirstCallAndMeasuresOnTheNext() {
    val module = host(app, null)
    // The first call only primes: it is available but has no percentage yet.
    val first = module.map("getCpuSnapshot")
    assertEquals(true, first["available"])
    assertNull(first["totalPercent"])
    // Gives the second call a time interval to measure CPU use over.
    Thread.sleep(100)
    val percent = module.map("getCpuSnapshot")["totalPercent"] as Double
    assertTrue(percent in 0.0..100.0)
  }

  @Test
  fun frameMetricsAreUnavailable() {
    // Even with a started activity, the stop result is expected to be unavailable. Start and reset
    // use the same key so the session order is start, reset, stop.
    val module = host(app, started())
    module.call("startFrameMetricsSession", "feed")
    module.call("resetFrameMetricsSession", "feed")
    val frames = module.map("stopFrameMetricsSession", "feed")
    assertEquals(false, frames["available"])
    assertEquals("unavailable", frames["source"])
  }

  @Test
  fun errorCaptureRecordsHandsOnAndRestores() {
    // The runner's own handler is put back in finally, so later tests are unaffected whatever
    // fails here.
    val original = Thread.getDefaultUncaughtExceptionHandler()
    val handedOn = mutableListOf<Throwable>()
    val previous = Thread.UncaughtExceptionHandler { _, e -> handedOn.add(e) }
    Thread.setDefaultUncaughtExceptionHandler(previous)
    try {
      val module = host(app, null)
      module.call("startErrorCapture")
      // A second start must not wrap the module's own handler. The one handedOn entry, the one
      // captured entry and the restore of previous all depend on that.
      module.call("startErrorCapture")
      val error = IllegalStateException("boom")
      // The handler is called directly on the test thread. The thread is only named, never
      // started, so the message carries its name: "worker: boom".
      Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread("worker"), error)
      assertEquals(listOf(error), handedOn)

      val captured = module.call("stopErrorCapture") as List<*>
      val entry = captured.single() as Map<*, *>
      assertEquals("UncaughtException", entry["tag"])
      assertEquals("worker: boom", entry["message"])
      // Stopping must put back the very handler that was in place at start.
      assertSame(previous, Thread.getDefaultUncaughtExceptionHandler())
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(original)
    }
  }

  @Test
  fun canInstallPackagesAsksThePackageManager() {
    shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
    assertEquals(true, host(app, null).call("canInstallPackages"))
    // With no context the answer is false, not an exception.
    assertEquals(false, host(null, null).call("canInstallPackages"))
  }

  @Test
  fun installPermissionSettingsOpenForThisApp() {
    val activity = started()
    assertEquals(true, host(app, activity).call("openInstallPermissionSettings"))
    val intent = shadowOf(activity).nextStartedActivity
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
    // The URI names this app's package, so the settings screen opens for this app alone.
    assertEquals("package:com.alretro.app", intent.dataString)

    // With no activity the answer is false, unlike launchApkInstaller, which throws NO_ACTIVITY.
    assertEquals(false, host(app, null).call("openInstallPermissionSettings"))
  }

  @Test
  fun apkInstallerOpensOnTheFileOrGivesItsErrorCode() {
    val apk = "content://com.alretro.app.files/update.apk"
    val activity = started()
    assertEquals(true, host(app, activity).call("launchApkInstaller", apk))
    val intent = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertEquals(apk, intent.dataString)
    assertEquals("application/vnd.android.package-archive", intent.type)
    // The read grant lets the installer open the content URI.
    assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

    assertEquals("NO_ACTIVITY", codeOf { host(app, null).call("launchApkInstaller", apk) })
    // From here Robolectric makes starting an intent that no activity handles fail. Nothing
    // handles the package-archive view, so the module is expected to report INSTALLER_NOT_FOUND.
    shadowOf(app).checkActivities(true)
    assertEquals("INSTALLER_NOT_FOUND", codeOf { host(app, activity).call("launchApkInstaller", apk) })
  }
}
