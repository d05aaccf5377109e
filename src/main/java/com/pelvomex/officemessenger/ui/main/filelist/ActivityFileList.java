/*
 * Shows a list of files picked by the "Type" intent extra and lets the user act on them. onCreate
 * reads Type, Key and either a FileList or a Reserve flag, sets up the action bar and list, then
 * queues message 3, which hands type, key and fileList to FileListAdapter.load. Tapping a row
 * removes it in type 4 and otherwise opens a converter screen or a download dialog. In type 4, OK
 * returns the remaining fileList as the activity result.
 */
package com.pelvomex.officemessenger.ui.main.filelist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.AppType;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.projectlib.custom.DocToImageConvert1;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class ActivityFileList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private final String TAG = ActivityFileList.class.getSimpleName();
	
	private ListView listView = null;
	private FileListAdapter adapter = null;

	/**
	 * Chooses the adapter's data source and the row tap behaviour; it stays 0 when the intent has
	 * no Type.
	 */
	private int type = 0;
	private long key = 0;
	/**
	 * For type 4 it holds local paths and is edited in place by row taps; for types 5 and 6 it
	 * holds decimal file keys.
	 */
	private ArrayList<String> fileList = new ArrayList<>();
	/**
	 * Read from the intent only for type 2, where it makes the adapter load reserved-message
	 * files.
	 */
	private boolean reserve = false;


	/**
	 * reserve must be set before load, because load reads it in mode 2.
	 */
	private void refreshList()
	{
		adapter.setReserve(reserve);

		adapter.load(type, key, fileList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		setContentView(R.layout.activity_filelist_filelist);		

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null)
		{
			type	 = intent.getIntExtra("Type", 0);
			key      = intent.getLongExtra("Key", 0);

			// Once read, Type and Key are removed, so later reads of this intent's extras get the
			// defaults.
			intent.removeExtra("Type");
			intent.removeExtra("Key");

			if (type == 4)
				fileList = intent.getStringArrayListExtra("FileList");
			else if (type == 5)
				fileList = intent.getStringArrayListExtra("FileList");
			else if (type == 7)
				fileList = intent.getStringArrayListExtra("FileList");
			else if (type == 6)
			{
				// file keys arrive as Long values
				ArrayList<Long> keys = (ArrayList<Long>)intent.getSerializableExtra("FileList");
				// Each Long key becomes its decimal string, e.g. 1024L gives "1024", which the
				// adapter parses back with Long.valueOf.
				for (int i=0; i<keys.size(); i++) {
					fileList.add(String.valueOf(keys.get(i).longValue()));
				}
			}
			else if (type == 2)
				reserve = intent.getBooleanExtra("Reserve", false);
		}		

		Toolbar toolbar = findViewById(com.google.android.gms.R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_common_ok, null);

			actionBar.setCustomView(actionBarView);			

			AppCompatImageButton ibBack = actionBarView.findViewById(R.id.ibBack);

			ibBack.setOnClickListener(this);
			
			AppCompatTextView tvOK = actionBarView.findViewById(R.id.tvOK);
			if (type == 4)
			{
				tvOK.setVisibility(View.VISIBLE);

				tvOK.setOnClickListener(this);
			}
			else
				tvOK.setVisibility(View.GONE);

			AppCompatTextView tvTitle = actionBarView.findViewById(R.id.tvTitle);
			tvTitle.setText(getString(R.string.FileList_Title));
		}

		listView = findViewById(R.id.lvFileList);

		View emptyView = findViewById(R.id.vEmptyFile);
		listView.setEmptyView(emptyView);

		listView.setOnItemClickListener(this);

		adapter = new FileListAdapter();

		listView.setAdapter(adapter);

		// Message 3 is handled by refreshList in handleScreenMessage, so the first load runs only
		// after the adapter is attached.
		handler.sendEmptyMessage(3);
	}

	@Override
	public void onPermissionResult(boolean allGranted, int requestCode)
	{
	}

	@Override
	public void onBackPressed()
	{
		if (isLoadingShowing())	return;

		finish();
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();

		if (id == R.id.ibBack)
		{
			finish();
		}
		else if (id == R.id.tvOK)
		{
			// 첨부파일
			Intent intent = new Intent();

			// Carries the list after any removals, e.g. picking [a, b, c] and tapping b returns
			// [a, c].
			intent.putExtra("FileList", fileList);

			setResult(RESULT_OK, intent);

			finish();
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    	OrganizationMemberDetail fileInfo = (OrganizationMemberDetail)listView.getItemAtPosition(position);
    	if (fileInfo == null)	return;

    	if (type == 4)
    	{
    		// In type 4 the adapter builds one row per fileList entry in the same order, so
    		// position indexes fileList directly; message 3 then rebuilds the rows.
    		fileList.remove(position);

    		handler.sendEmptyMessage(3);
    	}
		else if (2 == AppType.OFFICE_MESSENGER_SOLUTION.ordinal() && fileInfo.getSubtitle().toLowerCase().endsWith(".url")){
			Intent intent = new Intent(this, DocToImageConvert1.class);
			intent.putExtra("nFilekey", fileInfo.getKey());
			intent.putExtra("filename", fileInfo.getSubtitle());
			startActivity(intent);
		}
		else
    	{
			SessionState.setLocked(false);

			// Sort order is passed as the file size, and the inverted enabled flag is true for
			// rows the adapter draws as folders.
			AlertDialogs.showFileDownloadFull(this, fileInfo.getKey(), fileInfo.getSubtitle(), fileInfo.getSortOrder(), !fileInfo.isEnabled(), reserve);
    	}
    }

	@Override
	public void handleScreenMessage(Message msg)
	{
		switch (msg.what)
		{
			case 3:
			refreshList();
			break;

			case 402:
			AlertDialogs.showDownloadDeleted(this);
			break;
		}
	}

	@Subscribe
	public void onEventBackgroundThread(RefreshEvent event)
	{
		// The dialog is not shown here; message 402 queues it for handleScreenMessage.
		handler.sendEmptyMessage(402);
	}
}
