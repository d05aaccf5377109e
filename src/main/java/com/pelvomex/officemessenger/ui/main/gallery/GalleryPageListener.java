/*
 * Keeps the detail fragment's position, title, size label and check icon in step with the page the
 * ViewPager selects. It reads the image from GalleryDetailFragment's static items list.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import androidx.viewpager.widget.ViewPager;

import com.pelvomex.officemessenger.solution.R;

class GalleryPageListener implements ViewPager.OnPageChangeListener {
    final GalleryDetailFragment fragment;

    GalleryPageListener(GalleryDetailFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position is stored first because CheckClickListener reads fragment.position to
        // decide which item a click toggles.
        fragment.position = position;
        fragment.titleView.setText(GalleryDetailFragment.items.get(fragment.position).getDisplayName());
        fragment.sizeView.setText(GalleryRepository.getInstance().formatFileSize(GalleryDetailFragment.items.get(fragment.position).getSize()));
        fragment.checkView.setImageResource(GalleryDetailFragment.items.get(fragment.position).isChecked() ? R.drawable.mes_check_checked : R.drawable.mes_check_none);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
