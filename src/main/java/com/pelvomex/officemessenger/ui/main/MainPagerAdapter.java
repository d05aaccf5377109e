/*
 * Supplies the pager's pages from a list of tab entries kept in the order addTab was called, each
 * holding a fragment and four icon resources. getPageTitle turns an entry into a one-character
 * span that shows its icon, so tabs display images instead of text. setSelectedTab and
 * setTabHighlight set the two flags that choose among the four icons, and selectedTab keeps the
 * last position that was activated.
 */
package com.pelvomex.officemessenger.ui.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelvomex.officemessenger.projectlib.OMMan;

import java.util.ArrayList;
import java.util.List;

class MainPagerAdapter extends FragmentStatePagerAdapter {
    private final List<TabEntry> tabs = new ArrayList<>();
    private FragmentManager fragmentManager = null;
    private int selectedTab = 0;

    /**
     * The selected and highlighted flags together choose one of four icons.
     */
    protected class TabEntry {
        private Fragment fragment;
        private int selectedIcon = 0;
        private int normalIcon = 0;
        private int selectedHighlightIcon = 0;
        private int highlightIcon = 0;
        private boolean selected = false;
        private boolean highlighted = false;

        private TabEntry(Fragment fragment, int selectedIcon, int normalIcon, int selectedHighlightIcon, int highlightIcon) {
            this.fragment = fragment;
            this.selectedIcon = selectedIcon;
            this.normalIcon = normalIcon;
            this.selectedHighlightIcon = selectedHighlightIcon;
            this.highlightIcon = highlightIcon;

            this.selected = false;
            this.highlighted = false;
        }

        private Fragment getFragment() {
            return this.fragment;
        }

        private int getIconRes() {
            if (this.selected) {
                // For example, a selected and highlighted tab shows selectedHighlightIcon, and a
                // tab that is neither shows normalIcon.
                if (this.highlighted)
                    return this.selectedHighlightIcon;
                else
                    return this.selectedIcon;
            }
            else {
                if (this.highlighted)
                    return this.highlightIcon;
                else
                    return this.normalIcon;
            }
        }

        private void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        private void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

        this.fragmentManager = fragmentManager;
        this.selectedTab = 0;
    }

    /**
     * The third argument becomes the selected-and-highlighted icon and the fifth becomes the
     * unselected highlight icon.
     */
    void addTab(Fragment fragment, int selected, int normal, int highlighted, int newAlerted) {
        TabEntry tab = new TabEntry(fragment, selected, normal, highlighted, newAlerted);
        this.tabs.add(tab);
    }

    void setSelectedTab(int position, boolean animated) {
        // selectedTab changes only on activation, so deactivating a tab leaves it unchanged until
        // another tab is activated.
        if (animated)
            this.selectedTab = position;
        this.tabs.get(position).setSelected(animated);
    }

    @Override
    public int getCount() {
        return this.tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same fragment instance stored at addTab time.
        return this.tabs.get(position).getFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        final int id = this.tabs.get(position).getIconRes();
        Context appContext = OMMan.getAppContext();
        Drawable drawable = ContextCompat.getDrawable(appContext, id);
        // The icon is scaled to 80 percent, so a 50×50 drawable is bounded to 40×40.
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.8), (int) (drawable.getIntrinsicHeight() * 0.8));
        // The single space is the character the ImageSpan replaces.
        SpannableString sb = new SpannableString(" ");
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    void setTabHighlight(int tabIndex, boolean highlight) {
        this.tabs.get(tabIndex).setHighlighted(highlight);
    }

    int getSelectedTab() {
        return this.selectedTab;
    }
}
