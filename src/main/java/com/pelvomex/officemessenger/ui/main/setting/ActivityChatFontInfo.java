/*
 * Settings screen for choosing the chat font size from a list. onCreate sets up the toolbar and
 * fills a list from ChatFontSizeAdapter. A tap maps the chosen label to a size index from 0 to 3,
 * saves it to both the database and the session, and reloads the list. Returning results also
 * reload the list, and a result with request code 20 stores the returned lock password.
 */
package com.pelvomex.officemessenger.ui.main.setting;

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

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.model.search.OrganizationQueryBuilder;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

public class ActivityChatFontInfo extends BaseActivity implements View.OnClickListener,
																  AdapterView.OnItemClickListener {
    private final String TAG = ActivityChatFontInfo.class.getSimpleName();
    
	private ChatFontSizeAdapter fontAdapter = null;
	
	@Override
	public void onPermissionResult(boolean result, int permissionType) {
	
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chatfont_info);
		super.onCreate(savedInstanceState);
	
		// toolbar 설정
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			// 추가한 레이아웃을 화면의 제목, 백버튼 부분으로 사용
			actionBar.setDisplayShowCustomEnabled(true);
		
			// 기본 제목을 사용하지 않는다
			actionBar.setDisplayShowTitleEnabled(false);
		
			LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(this);
			View customView = inflater.inflate(R.layout.actionbar_common, null);
		
			actionBar.setCustomView(customView);
		
			// 리소스와 연결
			AppCompatImageButton backButton = customView.findViewById(R.id.ibBack);
			backButton.setOnClickListener(this);
		
			// title을 액티비티별로 설정
			AppCompatTextView titleText = customView.findViewById(R.id.tvTitle);
			titleText.setText(getString(R.string.Setting_Chat_Size_Info_Title));
		}

		ListView listView = findViewById(R.id.lvFontSizeList);

		// Kept as a field because item taps and returning results both call loadItems on it.
		this.fontAdapter = new ChatFontSizeAdapter();
		listView.setAdapter(this.fontAdapter);
		listView.setOnItemClickListener(this);

    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful result is acted on, yet the list reloads below for every result.
		if(resultCode == RESULT_OK) {

			// Lock 설정 작업이 끝나면 처리
			if(requestCode == 20) {
				String password = data.getStringExtra("LockPassword");	// 패스워드
				
				// The password goes to both the session and the database, so it applies now and
				// persists.
				SessionState.setLockPassword(password);
				MessengerDatabase.setLockPassword(password);
			}
		}
		
		this.fontAdapter.loadItems();
	}
    
    @Override
	public void handleScreenMessage(Message msg) {

	}
	
	@Override
	public void onBackPressed() {
        // loading이 표시되면 동작 중지
        if(isLoadingShowing() == true) {
            return;
        }
        
        finish();
	}
    
    @Override
	public void onClick(View view) {
		int viewId = view.getId();
        if(viewId == R.id.ibBack) {
            finish();
        }
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are matched by their keyword text against the localized labels, not by position.
		OrganizationQueryBuilder item = (OrganizationQueryBuilder) parent.getItemAtPosition(position);

		// Label Type1 maps to index 0 through Type4 to 3; e.g. tapping the Type3 label saves 2. A
		// keyword that matches no label changes nothing.
		if(getString(R.string.Setting_Chat_Size_Type1).equals(item.getKeyword())) {
			// Saved in the database to persist and in the session to apply at once; the list then
			// reloads to show the new choice.
			MessengerDatabase.setChatFontSizeType(0);
			SessionState.setFontIndex(0);

			this.fontAdapter.loadItems();

		} else if(getString(R.string.Setting_Chat_Size_Type2).equals(item.getKeyword())) {
			MessengerDatabase.setChatFontSizeType(1);
			SessionState.setFontIndex(1);

			this.fontAdapter.loadItems();

		} else if(getString(R.string.Setting_Chat_Size_Type3).equals(item.getKeyword())) {
			MessengerDatabase.setChatFontSizeType(2);
			SessionState.setFontIndex(2);

			this.fontAdapter.loadItems();

		} else if(getString(R.string.Setting_Chat_Size_Type4).equals(item.getKeyword())) {
			MessengerDatabase.setChatFontSizeType(3);
			SessionState.setFontIndex(3);

			this.fontAdapter.loadItems();
		}
	}
}
