// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// what the charts read from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IDataSet<E extends Entry> {

    int getEntryCount();

    E getEntryForIndex(int index);

    /** Colour of entry {@code index}; the colours repeat when there are fewer than entries. */
    int getColor(int index);

    Typeface getValueTypeface();

    float getValueTextSize();

    void setValueTextSize(float size);

    IValueFormatter getValueFormatter();

    void setValueFormatter(IValueFormatter formatter);
}
