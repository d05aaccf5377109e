/*
 * Hosts a multi-select image picker. Once storage permission is available, it queries the images
 * and gives one copy to the folder list fragment and another to a GalleryAdapter shown in a grid.
 * The activity is the adapter's check, folder and position listener. Checking an image updates the
 * selection order, the item's number and the OK label. Choosing a folder closes the folder list
 * and filters the grid by that folder's path. loadGallery runs either from onCreate or later from
 * onPermissionResult, so the adapter and folder container can still be null when callbacks arrive.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityGallery extends BaseActivity implements OnItemCheckedListener, OnFolderClickListener,
        OnPositionSelectedListener {

    /**
     * Switched to the close icon when a folder is chosen; it stays null if the action bar was
     * unavailable.
     */
    AppCompatImageView titleIcon;

    private AppCompatTextView titleText;

    private AppCompatTextView sendText;

    /**
     * Created in loadGallery, so it stays null until storage permission is available.
     */
    GalleryAdapter galleryAdapter;

    FrameLayout folderContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_gallery);

        Toolbar toolbar = findViewById(com.google.android.gms.R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View actionBarView = inflater.inflate(R.layout.actionbar_gallery, null);
            actionBar.setCustomView(actionBarView);

            View ibBack = actionBarView.findViewById(R.id.ibBack);
            ibBack.setOnClickListener(new CloseClickListener(this));

            titleIcon = actionBarView.findViewById(R.id.ivTitle);
            titleText = actionBarView.findViewById(R.id.tvTitle);

            sendText = actionBarView.findViewById(R.id.tvSend);
            sendText.setText(getResources().getText(R.string.Common_OK));
            sendText.setOnClickListener(new ConfirmClickListener(this));

            View titleView = actionBarView.findViewById(R.id.llTitle);
            titleView.setOnClickListener(new FolderToggleClickListener(this));
        }

        // When permission is missing, loading happens later in onPermissionResult, for request
        // code 1 and only if all permissions were granted.
        if (checkStoragePermission()) loadGallery();
    }

    @Override
    public void handleScreenMessage(Message msg) {

    }

    private void loadGallery() {
        List<GalleryItem> images = GalleryRepository.getInstance().queryImages(this, true, 0);

        FolderListFragment folderFragment = FolderListFragment.getInstance();
        // The fragment and the adapter each get their own ArrayList copy, so filtering or
        // replacing entries in one does not change the other's list; the GalleryItem objects
        // themselves are shared.
        folderFragment.loadFolders(getBaseContext(), new ArrayList<>(images));

        FrameLayout folderContainer = findViewById(R.id.fragment_folder);
        this.folderContainer = folderContainer;

        galleryAdapter = new GalleryAdapter(this, this,
                this, getApplicationContext(),  new ArrayList<>(images));

        MultiSelectGridView imagesGrid = findViewById(R.id.grid_gallery);
        imagesGrid.setAdapter(galleryAdapter);
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the same slide transition as onBackPressed, so leaving looks the same either way.
        overridePendingTransition(R.anim.activity_slide_up_info, R.anim.activity_no_change);
    }

    @Override
    public void onBackPressed() {
        View photoDetailer = findViewById(R.id.fragment_detail);
        // An open photo detail view is hidden first; only the next back press leaves the activity.
        if (photoDetailer.getVisibility() == View.VISIBLE) photoDetailer.setVisibility(View.GONE);
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_slide_up_info, R.anim.activity_no_change);
        }
    }

    /**
     * position is the number of selected images. 0 disables OK and shows it in plain text. Any
     * other count is shown before the label, e.g. 3 gives "3 " plus the OK string, bold and
     * enabled.
     */
    private void updateSendButton(int position) {
        if (position == 0) {
            sendText.setText(getResources().getString(R.string.Common_OK));
            sendText.setEnabled(false);
            sendText.setTypeface(null, Typeface.NORMAL);
            sendText.setTextColor(getResources().getColor(R.color.Message_Receive_InfoDate));
        } else {
            sendText.setText(position + " " + getResources().getString(R.string.Common_OK));
            sendText.setEnabled(true);
            sendText.setTypeface(null, Typeface.BOLD);
            sendText.setTextColor(getResources().getColor(R.color.Etc_Link_Menu_Title));
        }
    }

    @Override
    public void onItemChecked(GalleryItem item, int position) {
        // The selection is updated first, so the getSelectedCount below already includes this
        // change.
        if (item.isChecked()) galleryAdapter.assignSelectionOrder(position);
        else galleryAdapter.deselectItem(position);

        // A checked item takes the current count as its number, e.g. the third selected image gets
        // 3; an unchecked item gets -1.
        item.setIndex(item.isChecked() ? galleryAdapter.getSelectedCount() : -1);
        galleryAdapter.replaceItem(item, position);
        onPositionSelected(galleryAdapter.getSelectedCount());
        galleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPermissionResult(boolean allGranted, int requestCode) {
        if (requestCode == 1) {
            if (allGranted) loadGallery();
        }
    }

    @Override
    public void onFolderSelected(String path, String name) {
        final FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FolderListFragment fragment = FolderListFragment.getInstance();
        // Added to the back stack, so back can undo the removal.
        transaction.addToBackStack(null);
        if (folderContainer != null) folderContainer.setVisibility(View.GONE);
        if (titleIcon != null) titleIcon.setImageResource(R.drawable.top_btn_gallery_close);
        transaction.remove(fragment);
        transaction.commit();

        if (titleText != null) titleText.setText(name);
        // Filters the grid to the chosen folder's path after the title shows the folder name.
        if (galleryAdapter != null) galleryAdapter.getFilter().filter(path);
    }

    @Override
    public void onPositionSelected(int position) {
        updateSendButton(position);
    }
}
