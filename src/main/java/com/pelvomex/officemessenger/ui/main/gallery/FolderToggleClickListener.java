/*
 * Toggles the folder picker panel. When the container is hidden, a click shows it and puts
 * FolderListFragment into it with a slide-down animation; otherwise it hides the container and
 * removes the fragment with a slide-up. The title icon is flipped to match, and the activity is
 * registered as the folder click listener on every click.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.app.FragmentTransaction;
import android.view.View;

import com.pelvomex.officemessenger.solution.R;

class FolderToggleClickListener implements View.OnClickListener {

  final ActivityGallery activity;

  FolderToggleClickListener(ActivityGallery activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View currentView) {
    FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
    FolderListFragment folderListFragment = FolderListFragment.getInstance();
    folderListFragment.setOnFolderClickListener(activity);
    // Both opening and closing transactions are added to the back stack.
    ft.addToBackStack(null);
    // The container's visibility is the only state that picks the direction, so it has to stay in
    // step with the fragment.
    if (activity.folderContainer.getVisibility() == View.GONE) {
      ft.setCustomAnimations(0, R.animator.fragment_slide_down);
      ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      activity.folderContainer.setVisibility(View.VISIBLE);
      activity.titleIcon.setImageResource(R.drawable.top_btn_gallery_close);
      ft.replace(R.id.fragment_folder, folderListFragment);
    } else {
      ft.setCustomAnimations(R.animator.fragment_slide_up, 0);
      activity.folderContainer.setVisibility(View.GONE);
      activity.titleIcon.setImageResource(R.drawable.top_btn_gallery_open);
      ft.remove(folderListFragment);
    }
    ft.commit();
  }

}
