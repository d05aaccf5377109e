/*
 * Supplies ListView rows for gallery folders from a FolderItem list owned by the caller, reusing
 * each row's view holder. A header item shows only the header view. Every other item shows a
 * 100×100 Glide thumbnail of the item's path with a rotation transform, plus the folder name and
 * the image count. The adapter keeps the list reference it was given, so when the owner refills
 * that list the new content appears after notifyDataSetChanged.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.solution.R;

import java.io.File;
import java.util.ArrayList;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.signature.StringSignature;

/**
 * 폴더 리스트 처리를 위한 어댑터
 */
class FolderListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * This is the same list object the owner passes in, so the owner's clear/addAll changes what
     * the adapter shows.
     */
    private final ArrayList<FolderItem> items;

    FolderListAdapter(Context context, ArrayList<FolderItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FolderItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is rebuilt or reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        FolderViewHolder holder;
        // Recycled rows already carry a FolderViewHolder tag, so the findViewById lookups run only
        // when a row is first inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_gallery_folder_item, parent, false);

            holder = new FolderViewHolder();
            holder.header = view.findViewById(R.id.layout_gallery_folder_header);
            holder.content = view.findViewById(R.id.layout_gallery_folder_content);
            holder.thumbnail = view.findViewById(R.id.iv_layout_gallery_folder_content);
            holder.title = view.findViewById(R.id.tv_layout_gallery_folder_content_title);
            holder.count = view.findViewById(R.id.tv_layout_gallery_folder_content_cnt);

            view.setTag(holder);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }

        FolderItem item = getItem(position);

        // 헤더 혹은 내용 형태
        if (item.getType() == FolderItem.FolderItemType.header) {
            // 헤더 형태인 경우
            holder.header.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.GONE);
        } else {
            // 내용 형태인 경우
            holder.header.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            // Both branches are needed because rows are recycled: a row with no path must cancel
            // any pending Glide load and clear the image left over from its previous item.
            if (item.getPath() != null) {
                // The value from TextUtil.getImageRotation for this file is handed to
                // RotateTransform, which transforms the bitmap before display.
                int pool = TextUtil.getImageRotation(item.getPath());
                BitmapTypeRequest<String> builder = Glide.with(context).load(item.getPath()).asBitmap();
                builder.transform(new BitmapTransformation[]{new RotateTransform(context, pool)});
                // The signature joins the path and the file's modification time, so a file
                // replaced at the same path loads again instead of matching an older cached
                // bitmap. Disk caching is off, so only Glide's memory cache can reuse a result.
                builder.signature(new StringSignature(item.getPath() + new File(item.getPath()).lastModified()));
                builder.diskCacheStrategy(DiskCacheStrategy.NONE);
                builder.override(100, 100);
                builder.placeholder(R.drawable.img_gallery_holder);
                builder.error(R.drawable.img_gallery_holder);
                builder.into(holder.thumbnail);
            } else {
                Glide.clear(holder.thumbnail);
                holder.thumbnail.setImageDrawable(null);
            }

            holder.title.setText(item.getDisplayName());
            // The count is an int, so it is converted to a string here.
            holder.count.setText(String.valueOf(item.getCount()));
        }
        return view;
    }

    /**
     * Caches the row's views so getView avoids repeated lookups; it is stored as the row's tag.
     */
    private class FolderViewHolder {
        private AppCompatTextView header;
        private LinearLayout content;
        private AppCompatImageView thumbnail;
        private AppCompatTextView title;
        private AppCompatTextView count;
    }
}
