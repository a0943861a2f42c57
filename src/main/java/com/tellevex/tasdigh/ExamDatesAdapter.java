/*
 * Lists exam dates in a spinner, newest first, numbering each row so the top row carries the
 * highest number. The collapsed view and the drop-down use separate layouts but the same view ids
 * and the same reversed indexing; only the spacing inside the parentheses differs.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ExamDatesAdapter extends ArrayAdapter<String> {

    private final LayoutInflater inflater;
    private final int layoutRes, dropDownLayoutRes;
    private final List<String> items;

    /**
     * Rows read items from the end, so the last element appears first; the list itself is not
     * reordered.
     */
    public ExamDatesAdapter(final Context context, final int layoutRes, final int dropDownLayoutRes,final List items) {
        super(context, layoutRes, 0, items);
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.dropDownLayoutRes = dropDownLayoutRes;
        this.items = items;
    }

    private View createRow(final int position, final View recycle, final ViewGroup container) {

        final View view = this.inflater.inflate(this.layoutRes, container, false);

        final TextView txt1 = (JustifyTextView) view.findViewById(R.id.exam_dates_lv_row_txt1);
        final TextView txt2 = (JustifyTextView) view.findViewById(R.id.exam_dates_lv_row_txt2);

        // Row number and date index mirror each other: with three dates, position 0 shows number 3
        // and items.get(2), and position 2 shows number 1 and items.get(0).
        txt1.setText("آزمون شماره " + (items.size()-position));

        //get dates arranged from latest to oldest not from oldest to latest
        txt2.setText("( " + items.get(items.size() - 1 - position) + " )");


        return view;
    }

    private View createDropDownRow(final int position, final View recycle, final ViewGroup container) {
        // The drop-down layout must contain the same exam_dates_lv_row_txt ids, since the same
        // lookups run on either layout.
        final View view = this.inflater.inflate(this.dropDownLayoutRes, container, false);
        final TextView txt1 = (JustifyTextView) view.findViewById(R.id.exam_dates_lv_row_txt1);
        final TextView txt2 = (JustifyTextView) view.findViewById(R.id.exam_dates_lv_row_txt2);

        txt1.setText("آزمون شماره " + (items.size()-position));

        //get dates arranged from latest to oldest not from oldest to latest
        txt2.setText("(" + items.get(items.size() - 1 - position) + ")");
        return view;
    }

    @Override
    public View getDropDownView(final int position, final View recycle, final ViewGroup container) {
        return this.createDropDownRow(position, recycle, container);
    }

    @Override
    public View getView(final int position, final View recycle, final ViewGroup container) {
        return this.createRow(position, recycle, container);
    }
}
