/*
 * Shows purchase plans in a spinner. The collapsed view holds only the plan title. Each drop-down
 * row shows the price and, when the plan has a percentage discount or a prize amount, also the
 * reduced price, the struck-through old price and the total saving as a percentage. Titles plus
 * prices, discounts and prizes (the last three as numeric strings) are parallel lists read by
 * index, and the row count comes from titles.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class PlansAdapter extends ArrayAdapter<String> {

    private final LayoutInflater inflater;
    private final int layoutRes, dropDownLayoutRes;
    private final List<String> titles;
    private final List<String> prices;
    private final List<String> discounts;
    private final List<String> prizes;


    /**
     * Prices, discounts and prizes must each have an entry for every title, and each entry must
     * parse as an int, or Integer.parseInt throws NumberFormatException.
     */
    public PlansAdapter(final Context context, final int layoutRes, final int dropDownLayoutRes,
                        final List titles,  final List prices, final List discounts, final List prizes) {

        super(context, layoutRes, 0, titles);


        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        this.dropDownLayoutRes = dropDownLayoutRes;
        this.titles = titles;
        this.prices = prices;
        this.discounts = discounts;
        this.prizes = prizes;
    }

    private View createTitleRow(final int position, final View recycle, final ViewGroup container) {

        final View view = this.inflater.inflate(this.layoutRes, container, false);

        final TextView txt = (JustifyTextView) view.findViewById(R.id.rowTextView);

        txt.setText(titles.get(position));


        return view;
    }

    private View createPriceRow(final int position, final View recycle, final ViewGroup container) {
        final View view = this.inflater.inflate(this.dropDownLayoutRes, container, false);
        final TextView spinner_plans_title_txt = (JustifyTextView) view.findViewById(R.id.spinner_plans_title);
        final TextView spinner_plans_price_txt = (JustifyTextView) view.findViewById(R.id.spinner_plans_price);
        final TextView spinner_plans_final_price_txt = (JustifyTextView) view.findViewById(R.id.spinner_plans_final_price);
        final TextView spinner_plans_old_price_txt = (JustifyTextView) view.findViewById(R.id.spinner_plans_old_price);
        final TextView spinner_plans_discount_percent_txt = (JustifyTextView) view.findViewById(R.id.spinner_plans_discount_percent);
        final FrameLayout spinner_plans_discount_fl = (FrameLayout) view.findViewById(R.id.spinner_plans_discount_fl);
        final LinearLayout spinner_plans_discount_ll = (LinearLayout) view.findViewById(R.id.spinner_plans_discount_ll);

        spinner_plans_title_txt.setText(titles.get(position));
        // Stored prices are divided by 10 with integer division before display, so "50005" becomes
        // 5000; prizes get the same division below.
        int price = Integer.parseInt(prices.get(position))/ 10 ;


        // Example: price "50000", discount "20" and prize "3000" give price 5000 and finalDiscount
        // 20 * 5000 / 100 = 1000, plus 300, for 1300. The shown saving is 100 * 1300 / 5000 = 26%,
        // and the final price is 3700.
        if (Integer.parseInt(discounts.get(position)) > 0 || Integer.parseInt(prizes.get(position)) > 0) {


            int finalDiscount = 0;

            if (Integer.parseInt(discounts.get(position)) > 0) {

                finalDiscount = Integer.parseInt(discounts.get(position)) * price / 100;
            }

            // A prize of 1 to 9 passes the outer test but adds nothing here, since it drops to 0
            // after the division.
            if (Integer.parseInt(prizes.get(position))/ 10 > 0) {
                finalDiscount += Integer.parseInt(prizes.get(position))/ 10;
            }
            spinner_plans_discount_fl.setVisibility(View.VISIBLE);
            // This branch divides by price, so it needs a stored price of at least 10; below that,
            // price is 0 and the division throws ArithmeticException.
            spinner_plans_discount_percent_txt.setText(100 * finalDiscount / price + "%");
            spinner_plans_final_price_txt.setText((price - finalDiscount) + " تومان");
            spinner_plans_old_price_txt.setText("" + price);
            spinner_plans_old_price_txt.setPaintFlags(spinner_plans_price_txt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        } else {
                // Without a discount or prize, the discount block is hidden and the plain price
                // text is shown instead.
                spinner_plans_discount_ll.setVisibility(View.GONE);

                spinner_plans_price_txt.setVisibility(View.VISIBLE);

                spinner_plans_price_txt.setText(price + " تومان");

        }

        return view;
    }

    @Override
    public View getDropDownView(final int position, final View recycle, final ViewGroup container) {
        return this.createPriceRow(position, recycle, container);
    }

    @Override
    public View getView(final int position, final View recycle, final ViewGroup container) {
        return this.createTitleRow(position, recycle, container);
    }
}
