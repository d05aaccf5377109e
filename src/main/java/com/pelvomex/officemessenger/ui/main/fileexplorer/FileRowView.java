/*
 * Holds the views of one explorer row, inflated once from layout_fileexplorer, and bind copies a
 * FileOptions into them. Because the adapter reuses one holder for different items, bind sets
 * checkbox visibility, check state and image on every branch, so nothing carries over from the
 * previous item.
 */
package com.pelvomex.officemessenger.ui.main.fileexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileOptions;
import com.pelvomex.officemessenger.solution.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class FileRowView implements RowHolder {
	private final View rootView;
	private final AppCompatTextView titleView;
	private final AppCompatTextView sizeView;
	private final AppCompatTextView dateView;
	private final AppCompatCheckBox checkBox;
	private final AppCompatImageView imageView;
	
	FileRowView() {
		LayoutInflater inflater = (LayoutInflater)OMMan.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent using the application context; getView hands it to the
		// ListView.
		rootView = inflater.inflate(R.layout.layout_fileexplorer, null, false);
		
		titleView = (AppCompatTextView)rootView.findViewById(R.id.tvTitle);
		sizeView = (AppCompatTextView)rootView.findViewById(R.id.tvSize);
		dateView = (AppCompatTextView)rootView.findViewById(R.id.tvDate);
		checkBox = (AppCompatCheckBox)rootView.findViewById(R.id.ivCheck);
		imageView = (AppCompatImageView)rootView.findViewById(R.id.ivImage);
	}
	
	public View getRootView() {
		return rootView;
	}
	
	public void bind(FileOptions data) {
		titleView.setText(data.getName());
		// Size and date texts come from the url and thumbnail fields the adapter fills.
		sizeView.setText(data.getUrl());
		dateView.setText(data.getThumbnail());
		checkBox.setChecked(data.isFavorite());

		// Hidden (folder mode) removes the checkbox; directories below also lose it whatever the
		// hidden flag is.
		if(data.isHidden()) {
			checkBox.setVisibility(View.GONE);
		}
		else {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(data.isFavorite());
		}

		if(data.isLocked()) {
			imageView.setImageResource(R.drawable.b_file_folder);
			checkBox.setVisibility(View.GONE);
		}
		else {
			int type = app.util.AppUtils.getFileTypeCode(app.util.AppUtils.getFileExtension(data.getName()));
			// The extension's large icon serves as the loading, empty and failure image, with
			// results cached in memory and on disk.
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageOnLoading(TextUtil.getFileIconLarge(app.util.AppUtils.getFileExtension(data.getName())));
			builder.showImageForEmptyUri(TextUtil.getFileIconLarge(app.util.AppUtils.getFileExtension(data.getName())));
			builder.showImageOnFail(TextUtil.getFileIconLarge(app.util.AppUtils.getFileExtension(data.getName())));
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			DisplayImageOptions options = builder.build();

			ImageLoader finalImageLoader = ImageLoader.getInstance();
			
			if(type == 7) {
				finalImageLoader.displayImage("file://"  + data.getPath(), imageView, options);
			}
			else if(type == 8) {
				finalImageLoader.displayImage("file://" + data.getPath(), imageView, options);
			}
			else
				imageView.setImageResource(TextUtil.getFileIconLarge(app.util.AppUtils.getFileExtension(data.getName())));
		}
	}

}
