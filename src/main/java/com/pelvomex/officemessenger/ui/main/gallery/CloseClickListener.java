/*
 * Closes the gallery screen by finishing its activity when the attached view is clicked, with no
 * result set here.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

  final ActivityGallery activity;

  CloseClickListener(ActivityGallery activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View currentView) {
    activity.finish();
  }

}
