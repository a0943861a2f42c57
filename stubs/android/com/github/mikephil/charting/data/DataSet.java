// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// common part of the data sets.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<E extends Entry> implements IDataSet<E> {

    private final List<E> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private Typeface valueTypeface;
    private float valueTextSize = 17f;
    private IValueFormatter valueFormatter;

    public DataSet(List<E> entries, String label) {
        this.entries = entries == null ? new ArrayList<E>() : entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public E getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        // An empty colour list gives grey here, while the library takes the index modulo the list
        // size with no check, so an empty list throws there.
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    @Override
    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    @Override
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    @Override
    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
