package com.pelvomex.officemessenger.projectlib;

import android.graphics.Bitmap;

import androidx.appcompat.widget.AppCompatImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

final class PhotoViewUpdateTarget extends b.a.a.h.b.g_2<Bitmap>
{
    final AppCompatImageView imageView;
    final PhotoViewAttacher photoAttacher;

    PhotoViewUpdateTarget(AppCompatImageView view, PhotoViewAttacher mAttacher)
    {
        imageView = view;
        photoAttacher = mAttacher;
    }

    @Override
    public void a(Bitmap resource, b.a.a.h.a.c_2<? super Bitmap> glideAnimation)
    {
        new com.nostra13.universalimageloader.b.e.b_2(imageView, false).a(resource);
        photoAttacher.update();
    }
}
