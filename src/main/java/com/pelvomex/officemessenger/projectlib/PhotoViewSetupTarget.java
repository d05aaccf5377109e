/*
 * Glide target that shows a loaded bitmap in an image view and then attaches a new
 * PhotoViewAttacher to make it zoomable.
 */
package com.pelvomex.officemessenger.projectlib;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import uk.co.senab.photoview.PhotoViewAttacher;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

final class PhotoViewSetupTarget extends SimpleTarget<Bitmap>
{
    final AppCompatImageView imageView;

    PhotoViewSetupTarget(AppCompatImageView view)
    {
        imageView = view;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
    {
        imageView.setImageBitmap(resource);
        // A new attacher is created on each delivery. It fits the image to centre and allows
        // zooming out to half size, and update applies these settings to the bitmap now shown.
        final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);

        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mAttacher.setMinimumScale((float) 0.5);
        mAttacher.setMaximumScale(mAttacher.getMaximumScale());
        mAttacher.update();
    }
}
