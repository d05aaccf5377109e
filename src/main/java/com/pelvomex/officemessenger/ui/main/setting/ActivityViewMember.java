/*
 * Lets the user pick how members are listed: taps on rows 1 to 4 store a member view type in the
 * session and the database, and taps on rows 6 and 7 switch the organization screen type and close
 * this screen after posting a ReloadEvent. The adapter is built once in onCreate and refreshed
 * after every tap.
 */
package com.pelvomex.officemessenger.ui.main.setting;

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

import app.draft.MenuType;

import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.ReloadEvent;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

public class ActivityViewMember extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final String TAG = ActivityViewMember.class.getSimpleName();

    private Toolbar toolbar = null;
    private ListView memberList = null;
    /**
     * onItemClick maps row positions by number, so reordering this adapter's rows changes what
     * each tap stores.
     */
    private ViewSettingAdapter memberAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_member_view);
        super.onCreate(savedInstanceState);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_common, null);
            actionBar.setCustomView(actionBarView);

            AppCompatImageButton ibBack = (AppCompatImageButton) actionBarView.findViewById(R.id.ibBack);
            ibBack.setOnClickListener(this);

            AppCompatTextView tvTitle = (AppCompatTextView) actionBarView.findViewById(R.id.tvTitle);
            tvTitle.setText(getString(R.string.Setting_View_Member_Type));
        }

        memberList = (ListView) findViewById(R.id.lvMemberList);

        memberAdapter = new ViewSettingAdapter();
        memberList.setAdapter(memberAdapter);
        memberList.setOnItemClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if (isLoadingShowing()) {
            return;
        }

        finish();
    }


    // 이벤트
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibBack:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The view type is the position minus one; for example, row 2 stores view type 1. The
    	// count guard requires at least four rows before any type is stored.
    	if (memberAdapter.getCount() >= 4 && position >= 1 && position <= 4) {
			SessionState.setMemberViewType(position - 1);
			MessengerDatabase.setMemberViewType(position - 1);
		}

		// Rows 6 and 7 act only when the list has eight or more rows. Each shows loading, saves
		// the organization type in AppSettings, and posts a ReloadEvent, whose subscriber in
		// ActivitySetting calls finish(); this screen then finishes too.
		if (memberAdapter.getCount() >= 8) {
			if (position == 6) {
				showLoading();
				AppSettings.setOrganizationType(MenuType.DRAWER);
				de.greenrobot.event.EventBus.getDefault().post(new ReloadEvent());
				finish();
			}

			if (position == 7) {
				showLoading();
				AppSettings.setOrganizationType(MenuType.EXPENDABLE_LIST);
				de.greenrobot.event.EventBus.getDefault().post(new ReloadEvent());
				finish();
			}
		}

		// This runs after every tap, including taps that stored nothing, so the list always
		// redraws.
		memberAdapter.notifyDataSetChanged();
	}

	@Override
    public void handleScreenMessage(Message msg) {

    }

    @Override
    public void onPermissionResult(boolean granted, int requestCode) {

    }
}
