/*
 * Inherits all widget behavior from RNWidgetProvider unchanged, since the class body adds nothing.
 */
package com.alretro.app.widget;

import com.reactnativeandroidwidget.RNWidgetProvider;

public class AlreTroContinue extends RNWidgetProvider {}
