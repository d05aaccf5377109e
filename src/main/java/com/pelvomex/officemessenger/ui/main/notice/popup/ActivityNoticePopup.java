/*
 * Shows one notice in a read-only popup screen. onCreate sets up the toolbar and views, takes the
 * title and HTML body from the launching intent, then posts message 1000 so the content is drawn
 * through the screen message handler. Confirming stores a flag in the app settings and closes; the
 * back button closes without it.
 */
package com.pelvomex.officemessenger.ui.main.notice.popup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.MyRichEditor;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

public class ActivityNoticePopup extends BaseActivity implements View.OnClickListener {
    private final String TAG = ActivityNoticePopup.class.getSimpleName();
    
    private AppCompatTextView titleText = null;
	private MyRichEditor contentsEditor = null;
	private LinearLayout confirmLayout = null;
	private LinearLayout confirmEmptyLayout = null;
	
	private String popupTitle = "";
	private String popupContents = "";
	
	@Override
	public void onPermissionResult(boolean result, int permissionType) {
	
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notice_popup);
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
            
            // The custom bar supplies both the title and the back button; its title view is a
            // local, separate from the titleText field.
            actionBar.setCustomView(customView);
            
            // 리소스와 연결
            AppCompatImageButton backButton = customView.findViewById(R.id.ibBack);
            backButton.setOnClickListener(this);
            
            // title을 액티비티별로 설정
            AppCompatTextView titleText = customView.findViewById(R.id.tvTitle);
            titleText.setText(getString(R.string.NoticePopup_Title));
        }
    
		// Field used for the notice title, in the screen body rather than the bar.
		this.titleText = findViewById(R.id.tvInfoTitle);
		
		this.contentsEditor = findViewById(R.id.etContents);
		// 읽기 전용으로 사용하기 때문에 에디터 입력을 막는다.
		this.contentsEditor.setInputEnabled(false);
		this.confirmLayout = findViewById(R.id.llConfirmInfo);
		this.confirmLayout.setOnClickListener(this);
		
		this.confirmEmptyLayout = findViewById(R.id.llConfirmInfoEmpty);

		Intent intent = getIntent();
		// Missing extras leave the fields null rather than empty.
		if(intent != null) {
			this.popupTitle = intent.getStringExtra("PopupTitle");
			this.popupContents = intent.getStringExtra("PopupContents");
			
			// The extras are removed once read, so a later read of this intent finds none.
			intent.removeExtra("PopupTitle");
			intent.removeExtra("PopupContents");
		}

        // 핸들러로 데이터 표시 요청
        this.handler.sendEmptyMessage(1000);
    }
    
	/**
	 * Runs from handleScreenMessage for code 1000 after onCreate posts it. It fills the title,
	 * renders the stored HTML in the read-only editor, then shows both confirm areas.
	 */
	private void showNotice() {
		// load Data
		this.titleText.setText(this.popupTitle);
		this.contentsEditor.setHtml(this.popupContents);
		
		this.confirmLayout.setVisibility(View.VISIBLE);
		this.confirmEmptyLayout.setVisibility(View.VISIBLE);
	}
    
    @Override
	public void handleScreenMessage(Message msg) {
		// Only code 1000 is handled; it must match the code posted in onCreate.
		if(msg.what == 1000) {
			showNotice();
		}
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
		} else if(viewId == R.id.llConfirmInfo) {
			// Saved before closing; this is the only path here that sets the confirm flag.
			AppSettings.setNoticePopupConfirm(true);
			finish();
		}
	}
}
