/*
 * Shows spinner rows that pair a title with an icon whose drawable is looked up by name at run
 * time. The collapsed view and the drop-down list both go through one row builder, so they look
 * the same, and the row count comes from the titles list passed to the superclass.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CategorySpinnerAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final LayoutInflater inflater;
    private final int layoutRes;
    private final List<String> titles, iconNames;


    /**
     * iconNames must hold one name per title, at the same index, since rows are counted from
     * titles alone.
     */
    public CategorySpinnerAdapter(Context context, int layoutRes, List titles, List iconNames) {

        super(context, layoutRes, 0, titles);


        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.titles = titles;
        this.iconNames = iconNames;
    }

    private View createRow(final int position, final View recycle, final ViewGroup container) {

        final View view = this.inflater.inflate(this.layoutRes, container, false);


        // The found view must be a JustifyTextView, or the cast throws ClassCastException.
        final TextView txt = (JustifyTextView) view.findViewById(R.id.spinner_tablo_cats_txt);
        final ImageView img = (ImageView) view.findViewById(R.id.spinner_tablo_cats_img);

        txt.setText(titles.get(position));

        // getIdentifier returns 0 when no drawable in this package has that name.
        int drawableResourceId = context.getResources().getIdentifier(iconNames.get(position), "drawable", context.getPackageName());

        img.setImageResource(drawableResourceId);


        return view;
    }

    @Override
    public View getDropDownView(final int position, final View recycle, final ViewGroup container) {
        return this.createRow(position, recycle, container);
    }

    @Override
    public View getView(final int position, final View recycle, final ViewGroup container) {
        return this.createRow(position, recycle, container);
    }
}
