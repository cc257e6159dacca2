// Stand-in for SwipeMenuListView's SwipeMenuItem (not served here): one button of a row's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    Drawable background;
    int width;
    String title;
    int titleColor;
    int titleSize;

    /**
     * The context is dropped here, whereas the library's item keeps it to resolve resource ids.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** in sp */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }
}
