/*
 * Immutable entry. SwipeSelector reads title and description directly through package access,
 * while other code only gets the value.
 */
package com.tellevex.swipeselector;

/** One entry of a {@link SwipeSelector}: a value for the code, a title and a description to show. */
public class SwipeItem {

    final String value;
    final String title;
    final String description;

    public SwipeItem(String value, String title, String description) {
        this.value = value;
        this.title = title;
        this.description = description;
    }

    public String getValue() {
        return value;
    }
}
