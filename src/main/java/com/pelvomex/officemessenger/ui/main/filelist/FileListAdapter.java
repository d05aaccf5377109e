/*
 * Turns a mode, a key and a list of strings into OrganizationMemberDetail rows and draws them as
 * file rows. load picks the source by mode: database queries by key for modes 1 to 3, local paths
 * for 4, lookups of numeric keys for 5 and 6, and SessionState's current item for 7. Each detail
 * carries the path in description, the file name in subtitle, the size in sort order, the
 * extension in name and enabled false for folders. getView recycles rows through ViewHolder, which
 * reads mode when a row is first made.
 */
package com.pelvomex.officemessenger.ui.main.filelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;


import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.solution.R;

import java.io.File;
import java.util.ArrayList;
import app.util.AppUtils;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

class FileListAdapter extends BaseAdapter
{
	/**
	 * Last type given to load; also decides whether newly created rows show the delete icon.
	 */
	private int mode = 0;

	private ArrayList<OrganizationMemberDetail> items = new ArrayList<>();

	/**
	 * Must be set before load; only mode 2 reads it.
	 */
	private boolean reserve = false;

	public FileListAdapter()
	{
	}

	public void setReserve(boolean reserve)
	{
		this.reserve = reserve;
	}

	/**
	 * Modes 1 to 3 replace items with the list the database returns, while modes 4 to 7 clear and
	 * refill it. Any other mode leaves the previous rows but still notifies.
	 */
	public void load(int type, long key, ArrayList<String> fileList)
	{
		mode = type;

		if (mode == 1)
		{
			items = MessengerDatabase.getChatRoomFiles(key);
		}
		else if (mode == 2)
		{
			if (reserve)
			{
				items = MessengerDatabase.getReserveMessageFiles(key);
			}
			else
			{
				items = MessengerDatabase.getMessageFiles(key);
			}
		}
		else if (mode == 3)
		{
			items = MessengerDatabase.getNoteFiles(key);
		}
		else if (mode == 4)
		{
			// local file paths
			String description;

			OrganizationMemberDetail item = null;

			File file;

			items.clear();

			for (int i = 0; i < fileList.size(); i++)
			{
				description = fileList.get(i);

				file = new File(description);

				item = new OrganizationMemberDetail();

				item.setDescription(description); // 경로
				item.setSubtitle(file.getName()); // 파일명
				// File.length gives 0 for a path that does not exist, and bind then shows no size
				// for that row.
				item.setSortOrder(file.length()); // 파일 크기
				item.setName(AppUtils.getFileExtension(description)); // 확장자

				items.add(item);
			}
		}
		else if (mode == 5)
		{
			OrganizationMemberDetail item = null;

			items.clear();

			for (int i = 0; i < fileList.size(); i++)
			{
				// Each entry must be a decimal key; a non-numeric string makes Long.valueOf throw
				// NumberFormatException.
				item = MessengerDatabase.getFileInfo(Long.valueOf(fileList.get(i)));

				item.setDescription(item.getDescription());
				item.setSubtitle(item.getSubtitle()); // 파일명
				item.setSortOrder(item.getSortOrder()); // 크기
				item.setName(item.getName()); // 확장자
				item.setEnabled(item.isEnabled()); // 폴더인경우 false

				items.add(item);
			}
		}
		else if (mode == 7)
		{
			items.clear();

			// Mode 7 ignores key and fileList and shows the single item SessionState holds,
			// enabled only when it is a file.
			FileView item = SessionState.getCurrentItem();

			OrganizationMemberDetail detail = new OrganizationMemberDetail();

			detail.setDescription(item.getFilePath());
			detail.setSubtitle(item.getFileName()); // 파일명
			detail.setSortOrder(item.getFileSize()); // 크기
			detail.setName(item.getExtension()); // 확장자
			detail.setEnabled(item.isFile()); // 폴더인경우 false

			items.add(detail);
		}
		else if (mode == 6)
		{
			OrganizationMemberDetail item = null;

			items.clear();

			for (int i = 0; i < fileList.size(); i++)
			{
				item = MessengerDatabase.getFileInfo(Long.valueOf(fileList.get(i)));

				item.setDescription(item.getDescription());
				item.setSubtitle(item.getSubtitle()); // 파일명
				item.setSortOrder(item.getSortOrder()); // 크기
				item.setName(item.getName()); // 확장자
				item.setEnabled(item.isEnabled()); // 폴더인경우 false

				items.add(item);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so callers work by position.
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return (Object)items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		
		if (convertView == null)
		{
			// Uses the application context from OMMan, not the parent's context.
			LayoutInflater inflater = (LayoutInflater)OMMan.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.layout_filelist, parent, false);
			
			viewHolder = new ViewHolder(convertView);
			
			convertView.setTag(viewHolder);
		}
		else
			viewHolder = (ViewHolder)convertView.getTag();
		
		OrganizationMemberDetail item = (OrganizationMemberDetail)getItem(position);
		
		viewHolder.bind(item);
		
		return convertView;
	}

	private class ViewHolder
	{
		private final AppCompatImageView icon;
		private final AppCompatTextView  name;
		private final AppCompatTextView	size;

		ViewHolder(View view)
		{
			icon = view.findViewById(R.id.ivIcon);

			name = view.findViewById(R.id.tvFileName);

			size = view.findViewById(R.id.tvFileSize);

			AppCompatImageView ivDelete = view.findViewById(R.id.ivDelete);

			// Set once when the row view is created; a recycled row keeps the visibility chosen
			// for the mode at that time.
			if (mode == 4)
				ivDelete.setVisibility(View.VISIBLE);
			else
				ivDelete.setVisibility(View.GONE);
		}		

		void bind(OrganizationMemberDetail item)
		{			
			// Disabled rows get the folder icon; the others get a large icon chosen from the
			// extension held in name.
			icon.setImageResource(item.isEnabled() ? TextUtil.getFileIconLarge(item.getName()) : R.drawable.b_file_folder);

			name.setText(item.getSubtitle());

			// A size of 0 prints nothing; any other size is formatted and wrapped in parentheses
			// after the name.
			if (item.getSortOrder() != 0)
	 			size.setText(" (" + GalleryRepository.getInstance().formatFileSize(item.getSortOrder()) + ")");
			else
				size.setText("");
		}
	}
}
