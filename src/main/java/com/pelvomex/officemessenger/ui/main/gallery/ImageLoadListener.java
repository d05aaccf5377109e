package com.pelvomex.officemessenger.ui.main.gallery;

import android.view.View;
import android.widget.ProgressBar;

/**
 * One instance is made per page in instantiateItem, holding that page's own progress bar.
 */
class ImageLoadListener implements b.a.a.h.d_2<String, b.a.a.d.d.a.b_2> {
    final GalleryDetailFragment.ImagePagerAdapter pagerAdapter;
    final ProgressBar progressBar;

    ImageLoadListener(GalleryDetailFragment.ImagePagerAdapter pagerAdapter, ProgressBar progressBar) {
        this.pagerAdapter = pagerAdapter;
        this.progressBar = progressBar;
    }
    // 로딩 실패 시 프로그레스 숨김
    @Override
    public boolean a(Exception e, String model, b.a.a.h.b.j<b.a.a.d.d.a.b_2> target, boolean isFirstResource) {
        // Hides only this page's progress bar when loading fails.
        progressBar.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean a(b.a.a.d.d.a.b_2 resource, String model, b.a.a.h.b.j<b.a.a.d.d.a.b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
        return false;
    }
}
