// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// the chart's description; the app sets no text and switches it off, and the stand-in draws none.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
