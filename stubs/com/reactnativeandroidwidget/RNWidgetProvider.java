// Stand-in for react-native-android-widget's RNWidgetProvider. The real provider hands each widget
// event to the app's JS widget task handler through React Native's headless JS runtime, which
// can't run on a JVM; here the JS side's handler is registered with this class directly.
package com.reactnativeandroidwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

public class RNWidgetProvider extends AppWidgetProvider {
  /** The JS widget task handler: gets each event as widget name, widget id and action. */
  public interface WidgetTaskHandler {
    void handle(String widgetName, int widgetId, String widgetAction);
  }

  private static WidgetTaskHandler taskHandler;

  public static void registerWidgetTaskHandler(WidgetTaskHandler handler) {
    taskHandler = handler;
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    for (int appWidgetId : appWidgetIds) {
      handOn(appWidgetId, "WIDGET_UPDATE");
    }
  }

  @Override
  public void onAppWidgetOptionsChanged(
      Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    handOn(appWidgetId, "WIDGET_RESIZED");
  }

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    for (int appWidgetId : appWidgetIds) {
      handOn(appWidgetId, "WIDGET_DELETED");
    }
  }

  // The widget's name is the subclass's simple name, so each widget's events stay apart.
  private void handOn(int appWidgetId, String widgetAction) {
    if (taskHandler != null) {
      taskHandler.handle(getClass().getSimpleName(), appWidgetId, widgetAction);
    }
  }
}
