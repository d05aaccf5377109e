/*
 * Toggles the checked state of the image currently shown in the detail pager. It keeps the
 * fragment's check icon, the item's flag and checkedCount in step. New checks are capped at
 * twenty, and each accepted change is reported to the fragment's listener.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.view.View;

import com.pelvomex.officemessenger.solution.R;
import app.util.AppUtils;

class CheckClickListener implements View.OnClickListener {
    final GalleryDetailFragment fragment;

    CheckClickListener(GalleryDetailFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        GalleryItem item = GalleryDetailFragment.items.get(fragment.position);
        if (item.isChecked()) {
            fragment.checkView.setImageResource(R.drawable.mes_check_none);
            item.setChecked(false);
            fragment.checkedCount--;
        } else {
            // Checking is refused once 20 items are selected: a toast is shown, nothing changes
            // and the listener is not called.
            if (fragment.checkedCount >= 20) {
                AppUtils.showToast(fragment.getActivity().getResources().getString(R.string.gallery_max_count));
                return;
            }
            fragment.checkView.setImageResource(R.drawable.mes_check_checked);
            item.setChecked(true);
            fragment.checkedCount++;
        }
        // Reached after either branch, so the listener hears about both checks and unchecks, along
        // with the pager position.
        fragment.listener.onItemChecked(item, fragment.position);
    }
}
