/*
 * Lets the user browse the download folder, or a subfolder named by the "FolderName" extra, and
 * either open files directly or tick files and return their paths. The activity owns a
 * FileExplorerAdapter: taps and long-press menu choices call setPath and refresh on it, and the OK
 * button reads the checked paths back from it. The sort order lives in SessionState, which
 * FileComparator reads during each refresh, so header clicks update SessionState and AppSettings
 * before refreshing. The "Mode" extra fixes which of the two behaviours applies for the whole
 * screen.
 */
package com.pelvomex.officemessenger.ui.main.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileOptions;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;
import com.pelvomex.officemessenger.ui.main.message.ActivityMessageSend;

import java.io.File;
import java.util.ArrayList;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class ActivityFileExplorer extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
AlertDialogs.StringCallback {
	private FileExplorerAdapter adapter = null;
	/**
	 * When true, files open on tap, the OK button is hidden and the adapter hides checkboxes; when
	 * false, taps toggle a file's tick and OK returns the ticked list.
	 */
	private boolean selectMode = false; //true : 바로 열기		false : 선택 후 반환
	private String folderName = "";
	private AppCompatTextView nameSortView = null;
	private AppCompatTextView dateSortView = null;

	/**
	 * Row captured on long press; onConfirm acts on it once the menu or the delete dialog answers.
	 */
	private FileOptions selectedItem = null;
	private int selectedPosition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_file_explorer);
		super.onCreate(savedInstanceState);

		Toolbar toolbar = (Toolbar)findViewById(com.google.android.gms.R.id.toolbar);
		setSupportActionBar(toolbar);

		ArrayList<String> prevList = new ArrayList<>();
		Intent pIntent = getIntent();
		if (pIntent != null) {
			selectMode = pIntent.getBooleanExtra("Mode", false);
			folderName = pIntent.getStringExtra("FolderName");

			// The incoming "FileList" seeds the ticked set, so files picked earlier show as ticked
			// and are returned again together with any new picks.
			if (pIntent.getStringArrayListExtra("FileList") != null) {
				prevList = pIntent.getStringArrayListExtra("FileList");
				pIntent.removeExtra("FileList");
			}
			// Extras are read once and then removed from the launching intent, so later getIntent
			// calls no longer carry them.
			pIntent.removeExtra("Mode");
			pIntent.removeExtra("FolderName");
		}

		ActionBar actionbar = getSupportActionBar();
		if(actionbar != null) {
			actionbar.setDisplayShowCustomEnabled(true);
			actionbar.setDisplayShowTitleEnabled(false);

			LayoutInflater inflater = LayoutInflater.from(this);
			View actionbarView  = inflater.inflate(R.layout.actionbar_common_ok, null);

			actionbar.setCustomView(actionbarView);
			AppCompatImageButton ibBack = (AppCompatImageButton)actionbarView.findViewById(R.id.ibBack);
			ibBack.setOnClickListener(this);

			AppCompatTextView tvTitle = (AppCompatTextView)actionbarView.findViewById(R.id.tvTitle);
			tvTitle.setText(getString(R.string.FileExplorer_Title));

			TextView tvOK = (AppCompatTextView)actionbarView.findViewById(R.id.tvOK);
			tvOK.setOnClickListener(this);

			// In open mode nothing is being picked, so the OK action is removed.
			if(selectMode)
				tvOK.setVisibility(View.GONE);
		}

		nameSortView = (AppCompatTextView)findViewById(R.id.tvFileTitle);
		nameSortView.setOnClickListener(this);

		dateSortView = (AppCompatTextView)findViewById(R.id.tvDate);
		dateSortView.setOnClickListener(this);

		// Only the header matching the stored sort type gets an arrow: 0 and 1 put ▼ and ▲ on the
		// name header, 2 and 3 on the date header, and any other value leaves both headers as laid
		// out.
		if(SessionState.getFileSortType() == 0) {
			nameSortView.setText(String.format("%s ▼", getString(R.string.FileBox_Header_FileName)));
		}
		else if(SessionState.getFileSortType() == 1) {
			nameSortView.setText(String.format("%s ▲", getString(R.string.FileBox_Header_FileName)));
		}
		else if(SessionState.getFileSortType() == 2) {
			dateSortView.setText(String.format("%s ▼", getString(R.string.FileBox_Explorer_Header_ReceiveDate)));
		}
		else if(SessionState.getFileSortType() == 3) {
			dateSortView.setText(String.format("%s ▲", getString(R.string.FileBox_Explorer_Header_ReceiveDate)));
		}

		String startPath = FilePaths.getDownloadPath();
		// A null or empty folder name leaves startPath as the download path; otherwise the name is
		// appended to it unchanged.
		if(folderName != null && !folderName.equals("")) {
			startPath += folderName;
		}

		ListView listView = (ListView)findViewById(R.id.lvFileList);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		adapter = new FileExplorerAdapter();
		listView.setAdapter(adapter);
		// Checked paths must be set before refresh so loadDirectory can mark matching files;
		// setPath only stores the path and refresh does the actual listing.
		adapter.setCheckedPaths(prevList);
		adapter.setPath(startPath);
		adapter.refresh(selectMode);
	}
	
	@Override
	public void onPermissionResult(boolean granted, int permission) {
	}

	@Override
	public void handleScreenMessage(Message msg) {
		
	}

	/**
	 * Dispatches on the string a dialog returns: menu labels are matched against the same
	 * localized resources used to build the menu, and "DeleteOk" comes back from the delete
	 * confirmation.
	 */
	@Override
	public void onConfirm(String args) {
		keepSocketOnPause = false;
		if(getString(R.string.FileExplorer_Open).equals(args)) {
			// Open on a locked entry (a directory) navigates into it; on a file it behaves like a
			// plain tap, using selectedPosition for the toggle.
			if(selectedItem.isLocked()) {
				adapter.setPath(selectedItem.getPath());
				adapter.refresh(selectMode);
			}
			else {
				if(selectMode)
					TextUtil.openFile(this, selectedItem.getPath());
				else {
					adapter.toggleCheck(selectedPosition);
					adapter.notifyDataSetChanged();
				}
			}
		}
		else if(getString(R.string.FileExplorer_Delete).equals(args)) {
			// Delete only asks for confirmation here; the removal happens when "DeleteOk" arrives.
			AlertDialogs.showFileDelete(this, this);
		}
		else if(args.equals("DeleteOk")) {
			// Directories are removed with their contents, files with a single delete; the refresh
			// then relists the current folder so the removed row disappears.
			if(selectedItem.isLocked())
				TextUtil.deleteRecursively(selectedItem.getPath());
			else {
				File file = new File(selectedItem.getPath());
				file.delete();
			}

			adapter.refresh(selectMode);
		}
		else if(args.equals(getString(R.string.Message_Receive_Menu_Forwarding))) {
			// Forwarding hands the one selected path to the message screen as a single-element
			// list under "Intent_Share_file".
			Intent intent = new Intent(ActivityFileExplorer.this, ActivityMessageSend.class);
			ArrayList<String> paths = new ArrayList<>();
			paths.add(selectedItem.getPath());
			intent.putExtra("Intent_Share_file", paths);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the loading indicator is up.
		if(isLoadingShowing())
			return;
		finish();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.ibBack) {
			finish();
		}
		else if(id == R.id.tvOK) {
			Intent intent = new Intent();
			// getCheckedPaths also folds in ticked rows of the current folder; with more than 20
			// paths the limit dialog is shown and the screen stays open, so 21 picks are refused
			// while 20 are returned.
			ArrayList<String> aList = adapter.getCheckedPaths();

			if(aList != null && aList.size() > 20) {
				AlertDialogs.showUploadLimit(this);
				return;
			}

			intent.putExtra("FileList", aList);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		else if(id == R.id.tvFileTitle) {
			// Clicking the name header clears the date arrow and toggles between 0 and 1; from a
			// date sort (2 or 3) it starts at 0. SessionState, read by FileComparator, and
			// AppSettings are both updated before refresh resorts the list.
			dateSortView.setText(getString(R.string.FileBox_Explorer_Header_ReceiveDate));
			if(SessionState.getFileSortType() ==  0) {
				SessionState.setFileSortType(1);
				AppSettings.setFileSortType(1);
				nameSortView.setText(String.format("%s ▲", getString(R.string.FileBox_Header_FileName)));
			}
			else if(SessionState.getFileSortType() ==  1){
				SessionState.setFileSortType(0);
				AppSettings.setFileSortType(0);
				nameSortView.setText(String.format("%s ▼", getString(R.string.FileBox_Header_FileName)));
			}
			else {
				SessionState.setFileSortType(0);
				AppSettings.setFileSortType(0);
				nameSortView.setText(String.format("%s ▼", getString(R.string.FileBox_Header_FileName)));
			}

			adapter.refresh(selectMode);
		}
		else if(id == R.id.tvDate) {
			// Mirror of the name header: toggles between 2 and 3, and any other current type
			// starts at 2.
			nameSortView.setText(getString(R.string.FileBox_Header_FileName));
			if(SessionState.getFileSortType() ==  2) {
				SessionState.setFileSortType(3);
				AppSettings.setFileSortType(3);
				dateSortView.setText(String.format("%s ▲", getString(R.string.FileBox_Explorer_Header_ReceiveDate)));
			}
			else if(SessionState.getFileSortType() ==  3){
				SessionState.setFileSortType(2);
				AppSettings.setFileSortType(2);
				dateSortView.setText(String.format("%s ▼", getString(R.string.FileBox_Explorer_Header_ReceiveDate)));
			}
			else {
				SessionState.setFileSortType(2);
				AppSettings.setFileSortType(2);
				dateSortView.setText(String.format("%s ▼", getString(R.string.FileBox_Explorer_Header_ReceiveDate)));
			}

			adapter.refresh(selectMode);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pPos, long l) {
		FileOptions item = (FileOptions)adapter.getItem(pPos);
		// Locked entries are directories, including the ".." row, so a tap navigates; pPos indexes
		// the adapter list, which holds ".." first when present.
		if(item.isLocked()) {
			adapter.setPath(item.getPath());
			adapter.refresh(selectMode);
		}
		else {
			if(selectMode)
				TextUtil.openFile(this, item.getPath());
			else {
				adapter.toggleCheck(pPos);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
		// Position and item are kept for onConfirm, which runs after the user picks from the menu.
		selectedItem = (FileOptions)adapter.getItem(position);
		selectedPosition = position;

		// The parent ".." row only offers Open, so it can't be forwarded or deleted.
		if(selectedItem.getName().equals("..") && selectedItem.isLocked())
			AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{ getString(R.string.FileExplorer_Open) });
		else
			AlertDialogs.showSequenceChoice(this, this, new CharSequence[]{ getString(R.string.FileExplorer_Open),
					getString(R.string.Message_Receive_Menu_Forwarding),
					getString(R.string.FileExplorer_Delete) });
		// Returning true consumes the long press so onItemClick is not also fired for it.
		return true;
	}
}
