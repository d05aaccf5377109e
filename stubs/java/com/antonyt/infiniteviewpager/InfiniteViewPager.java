/*
 * Stand-in for com.antonyt.infiniteviewpager.InfiniteViewPager (antonyt/InfiniteViewPager, not
 * served by any Maven repository). The app only inflates it from a layout and uses it as a plain
 * androidx ViewPager, so this is a ViewPager with the layout constructor; the endless wrapping of
 * the real library is not reproduced.
 */
package com.antonyt.infiniteviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
