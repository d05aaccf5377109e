/*
 * Callback from FolderListFragment carrying a tapped folder's path and display name; the path "/"
 * stands for all images.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

interface OnFolderClickListener {
    void onFolderSelected(String path, String name);
}
