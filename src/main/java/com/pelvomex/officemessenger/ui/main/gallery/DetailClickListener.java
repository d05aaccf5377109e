/*
 * Opens the detail view for one grid cell. It reveals the detail container and builds a
 * GalleryDetailFragment over the adapter's currently visible (filtered) items, starting at the
 * clicked position. It then hands the fragment the adapter's check listener and current selection
 * count before committing it.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.app.FragmentTransaction;
import android.view.View;

import com.pelvomex.officemessenger.solution.R;

class DetailClickListener implements View.OnClickListener {
  /**
   * This index is into visibleItems, not the full list, and is fixed when getView creates the
   * listener.
   */
  final int position;
  final GalleryAdapter adapter;

  DetailClickListener(GalleryAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override
  public void onClick(final View currentView) {
    adapter.activity.findViewById(R.id.fragment_detail).setVisibility(View.VISIBLE);
    GalleryDetailFragment detailFragment = GalleryDetailFragment.newInstance(adapter.visibleItems, position);
    detailFragment.setListener(adapter.imageLoader);
    detailFragment.setCheckedCount(adapter.getSelectedCount());
    FragmentTransaction ft = adapter.activity.getFragmentManager().beginTransaction();

    if (detailFragment.isAdded()) {
      ft.show(detailFragment);
    } else {
      ft.replace(R.id.fragment_detail, detailFragment);
    }
    ft.commit();
  }
}
