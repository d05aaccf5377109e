/*
 * Backs the explorer ListView with one directory's contents: loadDirectory lists current_path into
 * items as an optional ".." row, then sorted subdirectories, then sorted files. Callers set a path
 * with setPath and then call refresh, which also fixes folder mode and redraws. checkedPaths
 * tracks ticked file paths across folder changes, so ticks survive navigation and are read back
 * through getCheckedPaths.
 */
package com.pelvomex.officemessenger.ui.main.fileexplorer;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;


import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import app.util.AppUtils;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

class FileExplorerAdapter extends BaseAdapter {
	private final ArrayList<FileOptions> items = new ArrayList<FileOptions>();
	private String current_path = "";
	/**
	 * Folder at which no ".." row is added; refresh in folder mode replaces it with the download
	 * path.
	 */
	private String root_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	private boolean folderMode = false;
	/**
	 * Shared by reference with the caller of setCheckedPaths and returned as is by
	 * getCheckedPaths.
	 */
	private ArrayList<String> checkedPaths = new ArrayList<>();
	
	public FileExplorerAdapter() {
	}
	
	private void loadDirectory(String pPath) {
		ArrayList<FileOptions> aTop = new ArrayList<FileOptions>();
		ArrayList<FileOptions> aFiles = new ArrayList<FileOptions>();
		
		items.clear();
		current_path = pPath;
		File current = new File(pPath);
		File[] files = current.listFiles();

		FileComparator comparator = new FileComparator(this);
		
		// The ".." row points at the parent with a trailing slash, matching how directory rows and
		// root_path are written, because the root test is an exact string comparison.
		if(!pPath.equals(root_path)) {
			FileOptions opt = new FileOptions();
			opt.setName("..");
			opt.setPath(current.getParent() + "/");
			opt.setLocked(true);
			opt.setHidden(folderMode);
			items.add(opt);
		}
		
		// listFiles returns null for an unreadable path or a non-directory; the list then keeps
		// only the ".." row, if any.
		if(files == null) return;
		
		for(int i = 0; i < files.length; i++) {
			File file = files[i];
			
			if(file.isDirectory()) {
				FileOptions opt = new FileOptions();
				opt.setName(file.getName());
				opt.setPath(file.getPath() + "/");
				// FileOptions fields are reused: thumbnail holds the formatted date, size holds
				// lastModified for FileComparator, url holds the formatted length, locked marks a
				// directory, hidden hides the checkbox and favorite marks a tick.
				opt.setThumbnail(AppUtils.formatDate(file.lastModified()));
				opt.setSize(file.lastModified());
				opt.setLocked(true);
				opt.setHidden(folderMode);
				aTop.add(opt);
			}
		}

		Collections.sort(aTop, comparator);
		
		for(int i=0; i<files.length; i++) {
			File file = files[i];
			
			if(file.isDirectory() == false) {
				FileOptions opt = new FileOptions();
				opt.setName(file.getName());
				opt.setPath(file.getPath());
				opt.setUrl(GalleryRepository.getInstance().formatFileSize(file.length()));
				opt.setThumbnail(AppUtils.formatDate(file.lastModified()));
				opt.setSize(file.lastModified());
				opt.setHidden(folderMode);

				// Ticks are restored by exact path match, so a file ticked earlier is shown ticked
				// again when the user returns to its folder.
				if(checkedPaths.contains(file.getPath()))
					opt.setFavorite(true);

				aFiles.add(opt);
			}
		}

		Collections.sort(aFiles, comparator);
		items.addAll(aTop);
		items.addAll(aFiles);
	}

	public void refresh(boolean pFolderMode) {
		folderMode = pFolderMode;
		if(folderMode)
			root_path = FilePaths.getDownloadPath();

		loadDirectory(current_path);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Rows have no stable ids; every id is 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rootView = null;
		FileRowView rowView = null;
		LayoutInflater inflater = (LayoutInflater)OMMan.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Recycled rows carry their FileRowView in the tag, so inflation happens only for new
		// rows.
		if (view == null) {
			rowView = new FileRowView();
			rootView = rowView.getRootView();
			rootView.setTag(rowView);
		} else {
			rootView = view;
			rowView = (FileRowView)view.getTag();
		}
		
		FileOptions item = (FileOptions)getItem(position);
		rowView.bind(item);
		
		return rootView;
	}
	
	public void setPath(String pPath) {
		current_path = pPath;
	}
	
	void toggleCheck(int pIndex) {
		FileOptions item = items.get(pIndex);
		if(item.isFavorite()) {
			item.setFavorite(false);
			checkedPaths.remove(item.getPath());
		}
		else {
			item.setFavorite(true);
			// The contains check keeps the path list free of duplicates.
			if(!checkedPaths.contains(item.getPath()))
				checkedPaths.add(item.getPath());
		}
	}

	public ArrayList<String> getCheckedPaths() {
		for(int i = 0; i < items.size(); i++) {
			// Adds any ticked row of the current folder whose path is missing, then returns the
			// live list rather than a copy.
			if(items.get(i).isFavorite() && !checkedPaths.contains(items.get(i).getPath()))
				checkedPaths.add(items.get(i).getPath());
		}

		return checkedPaths;
	}

	public void setCheckedPaths(ArrayList<String> path) {
		checkedPaths = path;
	}
}
