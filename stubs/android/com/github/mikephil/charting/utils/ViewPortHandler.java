// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// passed to value formatters; the stand-in keeps no viewport state in it.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
