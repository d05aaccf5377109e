/*
 * Notification settings screen. A list from NotiSettingAdapter shows per-room alarm entries,
 * global switches for chat, message, notice, read receipt, sound and vibration, and a popup type.
 * A tap on a room entry flips its alarm in the database and on the socket service. A tap on a
 * global switch flips the in-memory setting, stores it under its own info key and calls
 * refreshFcmToken on the socket service. Each toggle reloads the list so it shows the new state;
 * the popup type is picked in a dialog.
 */
package com.pelvomex.officemessenger.ui.main.setting;

import android.app.AlertDialog;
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
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.model.search.OrganizationSearchFilter;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

public class ActivityNotiInfo extends BaseActivity implements View.OnClickListener,
															  AdapterView.OnItemClickListener {
    private final String TAG = ActivityNotiInfo.class.getSimpleName();
    
	NotiSettingAdapter notiAdapter = null;
	
	@Override
	public void onPermissionResult(boolean result, int permissionType) {
	
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notiinfo);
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
			titleText.setText(getString(R.string.NotiInfo_Title));
		}

		ListView infoList = findViewById(R.id.lvNotiList);

		this.notiAdapter = new NotiSettingAdapter();
		infoList.setAdapter(this.notiAdapter);
		infoList.setOnItemClickListener(this);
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
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		// Each row item carries a timestamp, a keyword and included/excluded flags, and these
		// decide the branch below.
		OrganizationSearchFilter item = (OrganizationSearchFilter) adapterView.getItemAtPosition(pos);
		
		// 해당 그룹채팅방 전체 알림설정 변경
		if(item.getTimestamp() > 0) {
			// Flips the row's current state; e.g. an included room becomes disabled.
			boolean enable = !item.isIncluded();
			
			// The local change is stored and shown first, then sent through the socket service.
			MessengerDatabase.setCustomAlarmUse(item.getTimestamp(), enable);
			this.notiAdapter.reloadItems();
			
			socketService.setCustomAlarmEnabled(item.getTimestamp(), enable);
			
		} else if(getString(R.string.NotiInfo_Type_Chat).equals(item.getKeyword()) == true &&
				  item.isExcluded() == false) {
			// 그룹채팅방 단체알림설정이 동작
			boolean enable = !NotificationHelper.getSettings().isChatNotifyEnabled();
			// The toggle reads the current global value, not the row's flags; excluded rows match
			// no branch and do nothing.
			NotificationHelper.getSettings().setChatNotifyEnabled(enable);
			
			// The info key differs per switch, here NotiChat; each branch below repeats the same
			// order of flip, save, reload and token refresh.
			MessengerDatabase.setInfoFlag("NotiChat", enable);
			this.notiAdapter.reloadItems();
			
			// socket 서버로 알림설정 변경 전송
			this.socketService.refreshFcmToken();
			
		} else if(getString(R.string.NotiInfo_Type_Message).equals(item.getKeyword()) == true &&
				  item.isExcluded() == false) {
			// 개인쪽지 단체알림설정이 동작
			boolean enable = !NotificationHelper.getSettings().isMessageNotifyEnabled();
			NotificationHelper.getSettings().setMessageNotifyEnabled(enable);
			
			MessengerDatabase.setInfoFlag("NotiMessage", enable);
			this.notiAdapter.reloadItems();
			
			// socket 서버로 알림설정 변경 전송
			this.socketService.refreshFcmToken();
			
		} else if(getString(R.string.NotiInfo_Type_Notice).equals(item.getKeyword()) == true &&
				  item.isExcluded() == false) {
			// 공지사항 단체알림설정이 동작
			boolean enable = !NotificationHelper.getSettings().isNoticeNotifyEnabled();
			NotificationHelper.getSettings().setNoticeNotifyEnabled(enable);
			
			MessengerDatabase.setInfoFlag("NotiNotice", enable);
			this.notiAdapter.reloadItems();
			
			// socket 서버로 알림설정 변경 전송
			this.socketService.refreshFcmToken();
			
		} else if(getString(R.string.NotiInfo_Type_MessageRead).equals(item.getKeyword()) == true &&
				  item.isExcluded() == false) {
			// 메시지 읽음알림 단체알림설정이 동작
			boolean enable = !NotificationHelper.getSettings().isMessageReadNotifyEnabled();
			// Read-receipt switch, stored under NotiRead.
			NotificationHelper.getSettings().setMessageReadNotifyEnabled(enable);
			
			MessengerDatabase.setInfoFlag("NotiRead", enable);
			this.notiAdapter.reloadItems();
			
			// socket 서버로 알림설정 변경 전송
			this.socketService.refreshFcmToken();
			
		} else if(getString(R.string.NotiInfo_Method_Sound).equals(item.getKeyword()) == true &&
				  item.isExcluded() == false) {
			// 사운드 전체설정이 동작
			boolean enable = !NotificationHelper.getSettings().isSoundEnabled();
			// Sound and vibration are delivery methods rather than message kinds, yet they are
			// stored and synced the same way.
			NotificationHelper.getSettings().setSoundEnabled(enable);
			
			MessengerDatabase.setInfoFlag("NotiSound", enable);
			this.notiAdapter.reloadItems();
			
			// socket 서버로 알림설정 변경 전송
			this.socketService.refreshFcmToken();
			
		} else if(getString(R.string.NotiInfo_Method_Vibrate).equals(item.getKeyword()) == true &&
				  item.isExcluded() == false) {
			// 바이브레이션 전체설정이 동작
			boolean enable = !NotificationHelper.getSettings().isVibrateEnabled();
			NotificationHelper.getSettings().setVibrateEnabled(enable);
			
			MessengerDatabase.setInfoFlag("NotiVibrate", enable);
			this.notiAdapter.reloadItems();
			
			// socket 서버로 알림설정 변경 전송
			this.socketService.refreshFcmToken();
			
		} else if((getString(R.string.NotiInfo_Method_Popup_Type1).equals(item.getKeyword()) == true ||
				 getString(R.string.NotiInfo_Method_Popup_Type2).equals(item.getKeyword()) == true) &&
				  item.isExcluded() == false) {
			// 공지사항 등 팝업방식 설정변경이 동작
			final int[] selectedItemPos = {NotificationHelper.getSettings().getPopupType()};
			// The order of labels defines the index: Type1 is 0, Type2 is 1.
			final CharSequence[] items = new CharSequence[] {
					getString(R.string.NotiInfo_Method_Popup_Type1),
					getString(R.string.NotiInfo_Method_Popup_Type2)
			};
			
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setSingleChoiceItems(items, selectedItemPos[0],
													new NotiTypeSelectListener(this, selectedItemPos));
			// The confirm listener gets the same array, so it sees whatever the choice listener
			// last stored; cancel passes no listener and only closes the dialog.
			alertDialogBuilder.setPositiveButton(R.string.Common_OK, new NotiTypeConfirmListener(
					this, selectedItemPos));
			alertDialogBuilder.setNegativeButton(R.string.Common_Cancel, null);
			
			// 대화상자 표시
			alertDialogBuilder.show();
		}
	}
}
