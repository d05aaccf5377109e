/*
 * On a click, hides the view that contains the detail fragment's layout by setting its parent to
 * GONE; the fragment itself stays attached.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.view.View;

class BackButtonListener implements View.OnClickListener {

    final GalleryDetailFragment fragment;
    BackButtonListener(GalleryDetailFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        ((View) fragment.getView().getParent()).setVisibility(View.GONE);
    }
}
