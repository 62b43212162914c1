/*
 * An Expo native module that gives JavaScript device, display, memory and CPU readings, and also
 * buffers uncaught errors and helps install APK files. Each exported function returns a plain map.
 * When a reading can't be taken, the map keeps the same keys, with null values and "unavailable"
 * as the source. CPU usage relies on state kept between calls, because each getCpuSnapshot stores
 * its /proc/stat sample for the next call to compare against. Error capture replaces the
 * process-wide default uncaught exception handler in startErrorCapture, and stopErrorCapture
 * restores that handler and drains the buffer.
 */
package expo.modules.tapseenperformance

import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Debug
import android.provider.Settings
import android.util.DisplayMetrics
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.BufferedReader
import java.io.FileReader

/**
 * Native helpers for device, display, memory and CPU snapshots, uncaught error
 * capture and APK install support.
 */
class AlretroPerformanceModule : Module() {
  /**
   * Holds the previous /proc/stat reading; the first getCpuSnapshot call only fills it.
   */
  private var lastCpuSample: CpuSample? = null
  /**
   * Each entry has tag, message and timestampMs keys; the installed handler adds entries and
   * stopErrorCapture copies and empties the list.
   */
  private val capturedErrors = mutableListOf<Map<String, Any?>>()
  /**
   * Volatile so that a handler running on another thread sees the reset made by stopErrorCapture
   * and stops recording.
   */
  @Volatile private var errorCaptureActive = false
  /**
   * The handler that was in place when capture began; the capture handler passes every error on to
   * it, and stop puts it back.
   */
  private var defaultExceptionHandler: Thread.UncaughtExceptionHandler? = null

  override fun definition() = ModuleDefinition {
    Name("AlretroPerformance")

    /**
     * Returns device/build metadata.
     */
    AsyncFunction("getDeviceInfo") {
      mapOf(
        "manufacturer" to Build.MANUFACTURER,
        "model" to Build.MODEL,
        "brand" to Build.BRAND,
        "androidVersion" to Build.VERSION.RELEASE,
        "sdkInt" to Build.VERSION.SDK_INT
      )
    }

    /**
     * Returns display metrics and the current refresh rate for frame budget calculations.
     */
    AsyncFunction("getDisplayInfo") {
      val activity = appContext.currentActivity
      val metrics = DisplayMetrics()

      val refreshRateHz: Double
      // From API 30 the display comes from the activity, before that from the window manager; with
      // no activity the metrics stay at zero and the rate falls back to 60.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val display = activity?.display
        display?.getRealMetrics(metrics)
        refreshRateHz = display?.refreshRate?.toDouble() ?: 60.0
      } else {
        @Suppress("DEPRECATION")
        val display = activity?.windowManager?.defaultDisplay
        display?.getRealMetrics(metrics)
        refreshRateHz = display?.refreshRate?.toDouble() ?: 60.0
      }

      // For example, 60 Hz gives 16.67 ms and 120 Hz gives 8.33 ms; a zero rate yields null
      // instead of dividing by zero.
      val frameBudgetMs = if (refreshRateHz > 0) 1000.0 / refreshRateHz else null

      mapOf(
        "widthPx" to metrics.widthPixels,
        "heightPx" to metrics.heightPixels,
        "refreshRateHz" to refreshRateHz,
        "frameBudgetMs" to frameBudgetMs
      )
    }

    /**
     * Returns a best-effort memory snapshot for the device and the current app process.
     */
    AsyncFunction("getMemorySnapshot") {
      // Without a React context, returns the same keys set to null.
      val context = appContext.reactContext ?: return@AsyncFunction unavailableMemory()
      val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
      val memoryInfo = ActivityManager.MemoryInfo()
      activityManager.getMemoryInfo(memoryInfo)

      val debugInfo = Debug.MemoryInfo()
      Debug.getMemoryInfo(debugInfo)

      val runtime = Runtime.getRuntime()
      // Used Java heap is the heap currently reserved minus its free part, converted from bytes to
      // MB.
      val javaHeapMb = (runtime.totalMemory() - runtime.freeMemory()) / (1024.0 * 1024.0)
      val nativeHeapMb = Debug.getNativeHeapAllocatedSize() / (1024.0 * 1024.0)
      // totalPss is reported in kilobytes, so 204800 kB becomes 200 MB.
      val appPssMb = debugInfo.totalPss / 1024.0

      // The stat arrives as a kilobyte string or null; a missing or non-numeric value leaves
      // graphicsMb null.
      val graphicsKb = debugInfo.getMemoryStat("summary.graphics")?.toDoubleOrNull()
      val graphicsMb = graphicsKb?.let { it / 1024.0 }

      mapOf(
        "available" to true,
        "totalRamMb" to (memoryInfo.totalMem / (1024.0 * 1024.0)),
        "availRamMb" to (memoryInfo.availMem / (1024.0 * 1024.0)),
        "appPssMb" to appPssMb,
        "nativeHeapMb" to nativeHeapMb,
        "javaHeapMb" to javaHeapMb,
        "graphicsMb" to graphicsMb,
        "source" to "native"
      )
    }

    /**
     * Returns coarse CPU utilization by comparing a /proc/stat sample with the
     * one taken on the previous call. The first call has no percentage.
     */
    AsyncFunction("getCpuSnapshot") {
      val current = readCpuSample()
      if (current == null) {
        return@AsyncFunction mapOf(
          "available" to false,
          "totalPercent" to null,
          "source" to "unavailable"
        )
      }

      val previous = lastCpuSample
      // Stored before the previous sample is checked, so even the first call seeds the next
      // comparison.
      lastCpuSample = current

      if (previous == null) {
        return@AsyncFunction mapOf(
          "available" to true,
          "totalPercent" to null,
          "source" to "native"
        )
      }

      val totalDelta = current.total - previous.total
      val idleDelta = current.idle - previous.idle
      // Worked example: previous total 1000 and idle 800, current total 1200 and idle 950, give
      // deltas 200 and 150, so (200-150)/200 is 25%. A zero or negative total delta, as when two
      // calls fall within one kernel tick, yields null.
      val totalPercent = if (totalDelta > 0) {
        ((totalDelta - idleDelta).toDouble() / totalDelta) * 100.0
      } else {
        null
      }

      mapOf(
        "available" to true,
        "totalPercent" to totalPercent?.coerceIn(0.0, 100.0),
        "source" to "native"
      )
    }

    /**
     * No-op.
     */
    Function("startFrameMetricsSession") { _: String -> }

    /**
     * No-op.
     */
    Function("resetFrameMetricsSession") { _: String -> }

    /**
     * Always reports frame statistics as unavailable.
     */
    AsyncFunction("stopFrameMetricsSession") { _: String ->
      unavailableFrames()
    }

    /**
     * Installs an uncaught exception handler that records each error in an
     * in-memory buffer and then passes it on to the previous default handler.
     */
    Function("startErrorCapture") {
      // A repeated start does nothing, so the saved handler is never replaced by this module's own
      // handler.
      if (errorCaptureActive) return@Function null
      errorCaptureActive = true
      capturedErrors.clear()

      defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

      Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
        // Errors can arrive on any thread, so recording here and the copy in stop share the
        // buffer's lock.
        synchronized(capturedErrors) {
          if (errorCaptureActive) {
            capturedErrors.add(
              mapOf(
                "tag" to "UncaughtException",
                "message" to "${thread.name}: ${throwable.message ?: throwable.javaClass.simpleName}",
                "timestampMs" to System.currentTimeMillis()
              )
            )
          }
        }
        // Delegate to the previous default handler
        defaultExceptionHandler?.uncaughtException(thread, throwable)
      }
      null
    }

    AsyncFunction("stopErrorCapture") {
      // The flag is cleared first so a handler still running stops adding entries before the
      // buffer is copied.
      errorCaptureActive = false
      Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler)
      synchronized(capturedErrors) {
        // Copied and cleared under the lock, returning every error recorded since capture started.
        val snapshot = capturedErrors.toList()
        capturedErrors.clear()
        snapshot
      }
    }

    // ---- Self-update native helpers ----

    AsyncFunction("canInstallPackages") {
      val context = appContext.reactContext ?: return@AsyncFunction false
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // From API 26 installs need the per-app unknown-sources grant; older versions report true.
        context.packageManager.canRequestPackageInstalls()
      } else {
        true
      }
    }

    AsyncFunction("openInstallPermissionSettings") {
      val context = appContext.reactContext ?: return@AsyncFunction false
      val activity = appContext.currentActivity ?: return@AsyncFunction false
      // Opens the unknown-sources screen for this package; before API 26 it returns false, as it
      // also does when there is no context or activity.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
          data = Uri.parse("package:${context.packageName}")
          addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
        true
      } else {
        false
      }
    }

    // The string is parsed as given; the read grant lets the installer open a content URI.
    // Failures surface as NO_ACTIVITY or INSTALLER_NOT_FOUND coded errors.
    AsyncFunction("launchApkInstaller") { fileUri: String ->
      val activity = appContext.currentActivity
        ?: throw CodedException("NO_ACTIVITY", "No foreground activity for APK install", null)

      val uri = Uri.parse(fileUri)
      val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/vnd.android.package-archive")
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }

      try {
        activity.startActivity(intent)
      } catch (e: ActivityNotFoundException) {
        throw CodedException(
          "INSTALLER_NOT_FOUND",
          "No app can install this update. Enable Install unknown apps for AlreTro.",
          e
        )
      }
      true
    }
  }

  /**
   * total and idle are cumulative tick counts, so only differences between two samples mean
   * anything.
   */
  private data class CpuSample(val total: Long, val idle: Long, val timestampMs: Long)

  private fun readCpuSample(): CpuSample? {
    return try {
      // Only the first line is read, which is the aggregate "cpu" line summing all cores.
      BufferedReader(FileReader("/proc/stat")).use { reader ->
        val line = reader.readLine() ?: return null
        val tokens = line.split(Regex("\\s+")).filter { it.isNotEmpty() }
        // At least user, nice, system and idle columns are needed; anything else gives no sample.
        if (tokens.size < 5 || tokens[0] != "cpu") return null

        val user = tokens[1].toLong()
        val nice = tokens[2].toLong()
        val system = tokens[3].toLong()
        val idle = tokens[4].toLong()
        // Missing later columns count as zero, and columns after softirq are not included in the
        // total.
        val iowait = tokens.getOrNull(5)?.toLong() ?: 0L
        val irq = tokens.getOrNull(6)?.toLong() ?: 0L
        val softirq = tokens.getOrNull(7)?.toLong() ?: 0L

        val total = user + nice + system + idle + iowait + irq + softirq
        // Time spent waiting on I/O counts as idle, so it doesn't raise the busy percentage.
        CpuSample(total = total, idle = idle + iowait, timestampMs = System.currentTimeMillis())
      }
    } catch (_: Exception) {
      // Any read or parse failure yields null, which getCpuSnapshot reports as unavailable.
      null
    }
  }

  /**
   * Uses the same keys as the successful memory map, so callers can read both shapes the same way.
   */
  private fun unavailableMemory(): Map<String, Any?> {
    return mapOf(
      "available" to false,
      "totalRamMb" to null,
      "availRamMb" to null,
      "appPssMb" to null,
      "nativeHeapMb" to null,
      "javaHeapMb" to null,
      "graphicsMb" to null,
      "source" to "unavailable"
    )
  }

  /**
   * Used by stopFrameMetricsSession, which returns this fixed map.
   */
  private fun unavailableFrames(): Map<String, Any?> {
    return mapOf(
      "available" to false,
      "totalFrames" to null,
      "jankyFrames" to null,
      "jankyPercent" to null,
      "p50Ms" to null,
      "p90Ms" to null,
      "p99Ms" to null,
      "frameBudgetMs" to null,
      "source" to "unavailable"
    )
  }
}
