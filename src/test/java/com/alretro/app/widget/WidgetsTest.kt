/*
 * Checks that the manifest declares exactly the four widget providers, each pointing at an
 * appwidget-provider XML whose description is that widget's own string. It also checks that
 * broadcasts reach the JS task handler tagged with the provider's class name. Each test registers
 * a handler that appends to handed, and @After clears the static handler so it does not outlive
 * the test. broadcast calls onReceive directly on the receiver instance Robolectric made from the
 * manifest, so every event is recorded before the next line runs.
 */
package com.alretro.app.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.alretro.app.R
import com.reactnativeandroidwidget.RNWidgetProvider
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Holds "name id action" entries in delivery order. JUnit builds a fresh instance for each test,
   * so the list starts empty every time.
   */
  private val handed = mutableListOf<String>()

  /**
   * mapOf keeps insertion order, and the update loop below relies on it to give these widgets ids
   * 1 to 4.
   */
  private val descriptions = mapOf(
    AlreTroContinue::class.java to R.string.widget_tapseencontinue_description,
    AlreTroUpcomingMovies::class.java to R.string.widget_tapseenupcomingmovies_description,
    AlreTroUpcomingShows::class.java to R.string.widget_tapseenupcomingshows_description,
    AlreTroWatchlist::class.java to R.string.widget_tapseenwatchlist_description
  )

  @Before
  fun register() = RNWidgetProvider.registerWidgetTaskHandler { name, id, action -> handed.add("$name $id $action") }

  @After
  fun unregister() = RNWidgetProvider.registerWidgetTaskHandler(null)

  /** Delivers [intent] to the manifest's receiver of [provider], as the system's explicit broadcast does. */
  private fun broadcast(provider: Class<*>, intent: Intent) =
    shadowOf(app).registeredReceivers.single { it.broadcastReceiver.javaClass == provider }
      .broadcastReceiver.onReceive(app, intent)

  @Test
  fun eachWidgetIsRegisteredAndHandsOnItsUpdateUnderItsName() {
    // setPackage keeps the query to this app's receivers. GET_META_DATA fills
    // activityInfo.metaData, which holds the provider XML's resource id.
    val receivers = app.packageManager.queryBroadcastReceivers(
      Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName),
      PackageManager.GET_META_DATA
    )
    // Compared as sets, so order is ignored but a missing or extra provider fails.
    assertEquals(descriptions.keys.map { it.name }.toSet(), receivers.map { it.activityInfo.name }.toSet())
    for (receiver in receivers) {
      val provider = Class.forName(receiver.activityInfo.name)
      val info = app.resources.getXml(receiver.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
      // Skips the start-of-document event and anything else before the root element.
      while (info.next() != XmlPullParser.START_TAG) continue
      assertEquals("appwidget-provider", info.name)
      val android = "http://schemas.android.com/apk/res/android"
      // getAttributeResourceValue gives the default 0 when the attribute is absent or is literal
      // text rather than a string reference. Either case therefore fails against the expected
      // resource id.
      assertEquals(descriptions[provider], info.getAttributeResourceValue(android, "description", 0))
    }
    assertEquals("Continue watching", app.getString(R.string.widget_tapseencontinue_description))

    // The id comes from the widget's position, so AlreTroUpcomingShows, third, gets id 3.
    descriptions.keys.forEachIndexed { i, provider ->
      broadcast(provider, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(i + 1)))
    }
    assertEquals(
      listOf(
        "AlreTroContinue 1 WIDGET_UPDATE",
        "AlreTroUpcomingMovies 2 WIDGET_UPDATE",
        "AlreTroUpcomingShows 3 WIDGET_UPDATE",
        "AlreTroWatchlist 4 WIDGET_UPDATE"
      ),
      handed
    )
  }

  @Test
  fun resizeAndDeleteAreHandedOn() {
    // Id 7 is never bound. onReceive reads the id from the extras alone, and the stub provider
    // never consults the manager.
    broadcast(AlreTroWatchlist::class.java, Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
      .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
      .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, Bundle()))
    // A single EXTRA_APPWIDGET_ID is wrapped by onReceive into a one-element array for onDeleted.
    broadcast(AlreTroWatchlist::class.java, Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
      .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7))
    assertEquals(listOf("AlreTroWatchlist 7 WIDGET_RESIZED", "AlreTroWatchlist 7 WIDGET_DELETED"), handed)
  }
}
