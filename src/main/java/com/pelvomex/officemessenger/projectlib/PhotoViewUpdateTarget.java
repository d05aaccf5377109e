/*
 * Glide target that swaps the bitmap in an image view that already has a PhotoViewAttacher, then
 * refreshes that attacher.
 */
package com.pelvomex.officemessenger.projectlib;

import android.graphics.Bitmap;

import androidx.appcompat.widget.AppCompatImageView;

import uk.co.senab.photoview.PhotoViewAttacher;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

final class PhotoViewUpdateTarget extends SimpleTarget<Bitmap>
{
    final AppCompatImageView imageView;
    final PhotoViewAttacher photoAttacher;

    PhotoViewUpdateTarget(AppCompatImageView view, PhotoViewAttacher mAttacher)
    {
        imageView = view;
        photoAttacher = mAttacher;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
    {
        // The existing attacher is reused rather than replaced, and update lets it recompute its
        // display for the new bitmap.
        new ImageViewAware(imageView, false).setImageBitmap(resource);
        photoAttacher.update();
    }
}
