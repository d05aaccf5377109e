package com.pelvomex.officemessenger.projectlib;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

final class PhotoViewSetupTarget extends b.a.a.h.b.g_2<Bitmap>
{
    final AppCompatImageView imageView;

    PhotoViewSetupTarget(AppCompatImageView view)
    {
        imageView = view;
    }

    @Override
    public void a(Bitmap resource, b.a.a.h.a.c_2<? super Bitmap> glideAnimation)
    {
        imageView.setImageBitmap(resource);
        final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);

        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mAttacher.setMinimumScale((float) 0.5);
        mAttacher.setMaximumScale(mAttacher.getMaximumScale());
        mAttacher.update();
    }
}
