/*
 * Finishes the gallery with RESULT_OK and puts the adapter's selected items, ordered by selection
 * rank, into the launching intent under the "data" extra.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

  final ActivityGallery activity;

  ConfirmClickListener(ActivityGallery activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View currentView) {
    // If the adapter has not been created yet, the click is ignored and the activity stays open.
    if (activity.galleryAdapter == null) {
      return;
    }
    Intent intent = activity.getIntent();
    intent.putExtra("data", activity.galleryAdapter.getSelectedItems());
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
  }

}
