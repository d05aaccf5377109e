/*
 * Glide request listener for one detail pager page. On a load failure it hides that page's
 * progress bar. On success it changes nothing. Both callbacks return false, so Glide still places
 * the result or the error image into the target itself.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.view.View;
import android.widget.ProgressBar;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ImageLoadListener implements RequestListener<String, GlideDrawable> {
    final GalleryDetailFragment.ImagePagerAdapter pagerAdapter;
    final ProgressBar progressBar;

    ImageLoadListener(GalleryDetailFragment.ImagePagerAdapter pagerAdapter, ProgressBar progressBar) {
        this.pagerAdapter = pagerAdapter;
        this.progressBar = progressBar;
    }
    // 로딩 실패 시 프로그레스 숨김
    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        progressBar.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        return false;
    }
}
