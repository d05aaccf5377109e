/*
 * Shows one chat room's images in a pager, one zoomable page for each image id. instantiateItem
 * inflates a page and builds the image path from the room's chat file directory plus the id. It
 * passes that path to TextUtil.loadImageWithZoom and uses the boolean result to switch between the
 * loading animation and the image. Each created page is stored in viewCache under its position
 * until destroyItem removes it, and getViewCache exposes that map to callers. Because
 * getItemPosition returns POSITION_NONE, the pager drops and rebuilds every page on
 * notifyDataSetChanged.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;
import com.pelvomex.officemessenger.projectlib.TextUtil;

class ChatImagePagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final long roomKey;
    private final ArrayList<Long> imageIds;

    /**
     * Holds only the pages the pager currently has instantiated: instantiateItem puts each page
     * here and destroyItem removes it, keyed by pager position.
     */
    private final SparseArray<View> viewCache = new SparseArray<>();

    public ChatImagePagerAdapter(Activity activity, long roomKey, ArrayList<Long> imageIds) {
        this.activity = activity;
        this.roomKey = roomKey;
        this.imageIds = imageIds;
    }

    public SparseArray<View> getViewCache() {
        return viewCache;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        viewCache.remove(position);
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View inflatedView = activity.getLayoutInflater().inflate(R.layout.layout_chat_image_pager, null);
        LinearLayout llLoading = (LinearLayout) inflatedView.findViewById(R.id.llLoading);
        AppCompatImageView ivLoading = (AppCompatImageView) inflatedView.findViewById(R.id.ivLoading);
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) ivLoading.getBackground();
        // This button is found in the activity, not in the inflated page, so all pages share one
        // button. Whichever page was instantiated last decides whether it is visible.
        AppCompatImageView ivDownload = (AppCompatImageView) activity.findViewById(R.id.ivDownload);
        AppCompatImageView ivImage = (AppCompatImageView) inflatedView.findViewById(R.id.ivImage);

        PhotoViewAttacher mAttacher =  new PhotoViewAttacher(ivImage);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);


        // A false result hides the image and download button and runs the loading animation; true
        // shows the image and button and stops the animation. The null check skips the toggling
        // when the layout has no loading views or the background is not an AnimationDrawable.
        if(TextUtil.loadImageWithZoom(ivImage,  FilePaths.getChatFileDirectoryOrThumbnail(roomKey, false)+imageIds.get(position) , roomKey, imageIds.get(position), mAttacher) == false) {
            ivDownload.setVisibility(View.GONE);
            if(llLoading != null && mAnimationDrawable != null) {
                ivImage.setVisibility(View.GONE);
                llLoading.setVisibility(View.VISIBLE);
                mAnimationDrawable.start();
            }
        } else {
            ivDownload.setVisibility(View.VISIBLE);
            if(llLoading != null && mAnimationDrawable != null) {
                ivImage.setVisibility(View.VISIBLE);
                llLoading.setVisibility(View.GONE);
                mAnimationDrawable.stop();
            }
        }

        container.addView(inflatedView);
        viewCache.put(position, inflatedView);
        return inflatedView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone after notifyDataSetChanged, so
        // pages are destroyed and rebuilt from imageIds.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
