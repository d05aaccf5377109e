/*
 * Resets both pages and the OK button whenever the user switches tabs, so a choice made on one
 * page must be made again.
 */
package com.pelvomex.officemessenger.ui.share;

import android.text.SpannableStringBuilder;

import androidx.viewpager.widget.ViewPager;

import com.pelvomex.officemessenger.solution.R;

class SharePageChangeListener implements ViewPager.OnPageChangeListener {
    final ActivityShare activity;
    SharePageChangeListener(ActivityShare shareActivity){
        activity = shareActivity;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Both pages are reset on every switch, no matter which page is now selected.
        activity.shareFragment.clearSearch();
        activity.memberFragment.refresh();
        SpannableStringBuilder builder = new SpannableStringBuilder().append(activity.getResources().getText(R.string.Common_OK));
        activity.okView.setText(builder);
        // OK stays disabled until the new page reports a selection through onSelectionChanged or
        // onResult.
        activity.okView.setEnabled(false);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
