/*
 * Defines a menu item view as a LinearLayout subclass, constructed from a Context alone or with an
 * int icon and a title given as an int or String.
 */
package com.special.ResideMenu;

import android.content.Context;
import android.widget.LinearLayout;

public class BaseMenuItem extends LinearLayout {

    public BaseMenuItem(Context context) {
        super(context);
        initViews(context);
    }
    private void initViews(Context context) {
    }

    public BaseMenuItem(Context context, int icon, int title) {
        super(context);

    }
    public BaseMenuItem(Context context, int icon, String title) {
        super(context);

    }



}
