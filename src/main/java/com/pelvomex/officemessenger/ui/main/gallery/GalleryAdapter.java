/*
 * Backs the gallery grid. It shows a folder-filtered view of a fixed item list, loads each
 * thumbnail with Glide, and tracks up to 20 selected items in a map keyed by path. Each selected
 * item carries a 1-based index that gives its selection order. assignSelectionOrder and
 * deselectItem keep those indexes contiguous, so getSelectedItems can place each item by its
 * index. MultiSelectGridView drives selection through setSelected and finds cells through their
 * position tags.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;
import java.util.HashMap;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import app.util.AppUtils;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

class GalleryAdapter extends BaseAdapter implements Filterable {

  private final Context context;
  private final GalleryFilter filter = new GalleryFilter();

  private class GalleryFilter extends Filter {

    @SuppressWarnings("unchecked")
    @Override
    protected FilterResults performFiltering(final CharSequence constraint) {
      // Folder names are compared case-insensitively, and the constraint "/" matches every item,
      // which restores the full list.
      String folderToShow = constraint.toString().toLowerCase();

      FilterResults filterResults = new FilterResults();
      final ArrayList<GalleryItem> items = GalleryAdapter.this.items;
      final int count = items.size();
      ArrayList<GalleryItem> result = new ArrayList<GalleryItem>(count);

      for (int i = 0; i < count; i++) {
        String folder = items.get(i).getFolder().toLowerCase();
        if (folder.equals(folderToShow) || folderToShow.equals("/")) {
          result.add(items.get(i));
        }
      }

      filterResults.values = result;
      filterResults.count = result.size();
      return filterResults;
    }

    @Override
    protected void publishResults(final CharSequence contraint, final FilterResults result) {
      // Only the visible list is replaced; items keeps the full set, so every filter starts from
      // everything.
      visibleItems = (ArrayList<GalleryItem>) result.values;
      notifyDataSetChanged();
    }
  }

  static class GalleryViewHolder {
    private ImageView thumbnail;
    private Button actionButton;
  }

  final OnItemCheckedListener imageLoader;
  private final OnPositionSelectedListener selectionCallback;
  private final LayoutInflater inflater;
  private final RequestManager requestManager;
  final Activity activity;

  /**
   * Starts as the same list object as items and is swapped for a new list on each filter result;
   * every position-based method indexes into it.
   */
  ArrayList<GalleryItem> visibleItems;
  private final ArrayList<GalleryItem> items;
  /**
   * Selected items keyed by path, carrying indexes 1..n in selection order.
   */
  private final HashMap<String, GalleryItem> selectedItems;

  GalleryAdapter(final Activity activity, final OnItemCheckedListener imageLoader, final OnPositionSelectedListener selectionCallback, final Context context,
                 final ArrayList<GalleryItem> items) {
    this.context = context;
    this.activity = activity;
    this.items = items;
    this.visibleItems = items;
    this.imageLoader = imageLoader;
    this.selectionCallback = selectionCallback;
    requestManager = Glide.with(context);
    selectedItems = new HashMap<String, GalleryItem>();
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return visibleItems.size();
  }

  @Override
  public Filter getFilter() {
    return filter;
  }

  @Override
  public long getItemId(final int position) {
    return visibleItems.get(position).getId();
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    GalleryViewHolder viewHolder = new GalleryViewHolder();

    // A fresh view is inflated on every call, and the layout root must be a GalleryViewItem
    // because it is cast below.
    convertView = inflater.inflate(R.layout.layout_gallery_item, parent, false);
    viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_layout_gallery_item);
    viewHolder.actionButton = (Button) convertView.findViewById(R.id.btn_layout_gallery_item);
    GalleryItem item = getItem(position);
    if (item.getThumbnailPath() != null) {
      int rotation = 0;
      // Only JPEGs get a rotation read from the file; other types load with rotation 0.
      if (item.getMimeType() != null && item.getMimeType().equals("image/jpeg")) {
        rotation = TextUtil.getImageRotation(item.getPath());
      }
      // A thumbnail is loaded rotated at 100×100 px, and the transformed result is cached on disk.
      BitmapTypeRequest<String> request = requestManager.load(item.getThumbnailPath()).asBitmap();
      request.transform(new BitmapTransformation[]{new RotateTransform(context, rotation)});
      request.diskCacheStrategy(DiskCacheStrategy.RESULT);
      request.override(100, 100);
      request.placeholder(R.drawable.img_gallery_holder);
      request.error(R.drawable.img_gallery_holder);
      request.into(viewHolder.thumbnail);
    } else if(item.getThumbnailPath() == null && item.getPath() != null) {
      BitmapTypeRequest<String> request = requestManager.load(item.getPath()).asBitmap();
      request.centerCrop();
      request.dontAnimate();
      request.fitCenter();
      request.override(100, 100);
      request.diskCacheStrategy(DiskCacheStrategy.RESULT);
      request.placeholder(R.drawable.img_gallery_holder);
      request.error(R.drawable.img_gallery_holder);
      request.into(viewHolder.thumbnail);
    } else
      requestManager.load(Integer.valueOf(R.drawable.img_gallery_holder)).into(viewHolder.thumbnail);

    viewHolder.actionButton.setOnClickListener(new DetailClickListener(this, position));
    GalleryViewItem i = (GalleryViewItem) convertView;
    // Check state and the order number come from the item, so each newly inflated cell matches the
    // model.
    i.setChecked(item.isChecked(), false, item.getIndex());
    i.setCheckNumber(item.getIndex());
    // This position tag is how MultiSelectGridView locates the cell with findViewWithTag.
    convertView.setTag(position);

    return convertView;
  }

  /**
   * Clears the item's rank and closes the gap, moving every selected item ranked after it up by
   * one. Example: A=1, B=2, C=3; deselecting B sets B to -1 and C to 2, which leaves ranks 1..2.
   */
  public void deselectItem(final int position) {
    int deletedIndex = visibleItems.get(position).getIndex();
    visibleItems.get(position).setIndex(-1);
    selectedItems.remove(visibleItems.get(position).getPath());

    for (String path : selectedItems.keySet()) {
      GalleryItem item = selectedItems.get(path);
      if (deletedIndex < item.getIndex()) {
        item.setIndex(item.getIndex() - 1);
      }
    }

    notifyDataSetChanged();
  }

  /**
   * Positions refer to the visible list, so they change whenever the filter changes.
   */
  public ArrayList<Integer> getCheckedPositions() {
    ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
    for (int i = 0; i < visibleItems.size(); i++) {
      if (visibleItems.get(i).isChecked()) {
        checkedPositions.add(i);
      }
    }

    return checkedPositions;
  }

  public int getCheckedCount() {
    int checkedCount = 0;
    for (int i = 0; i < visibleItems.size(); i++) {
      if (visibleItems.get(i).isChecked()) {
        checkedCount++;
      }
    }

    return checkedCount;
  }

  @Override
  public GalleryItem getItem(final int position) {
    return visibleItems.get(position);
  }

  /**
   * The new item gets the next rank, one more than the number already selected; with three
   * selected it gets 4.
   */
  public void assignSelectionOrder(final int position) {
    GalleryItem item = visibleItems.get(position);
    item.setIndex(selectedItems.size() + 1);
    visibleItems.set(position, item);
    selectedItems.put(visibleItems.get(position).getPath(), visibleItems.get(position));
  }

  public int getSelectedCount() {
    return selectedItems.size();
  }

  public void setSelected(final int position, boolean selected) {
    // At 20 selections a new check is refused with a toast and no callback. Unchecking, or
    // re-checking an item that is already checked, still goes through.
    if (selectedItems.size() >= 20 && !visibleItems.get(position).isChecked() && selected) {
      AppUtils.showToast(context.getResources().getString(R.string.gallery_max_count));
      return;
    }
    // Rank bookkeeping runs only on a real change and before the checked flag is updated; the
    // callback receives the count either way.
    if (visibleItems.get(position).isChecked() != selected) {
      if (selected) {
        assignSelectionOrder(position);
      } else {
        deselectItem(position);
      }
      visibleItems.get(position).setChecked(selected);
    }
    selectionCallback.onPositionSelected(selectedItems.size());
  }

  public ArrayList<GalleryItem> getSelectedItems() {
    ArrayList<GalleryItem> selectedItems = new ArrayList<GalleryItem>(this.selectedItems.size());
    // Placeholders are filled first so that set() can put each item at index-1. This depends on
    // the indexes being exactly 1..n, which the ranking methods maintain.
    for (int i = 0; i < this.selectedItems.size(); i++) {
      selectedItems.add(new GalleryItem());
    }
    for (String path : this.selectedItems.keySet()) {
      selectedItems.set(this.selectedItems.get(path).getIndex() - 1, this.selectedItems.get(path));
    }
    return selectedItems;
  }

  public void replaceItem(final GalleryItem item, final int position) {
    // Writes into visibleItems, which is the same list object as items until a filter result has
    // been published.
    visibleItems.set(position, item);
  }
}
