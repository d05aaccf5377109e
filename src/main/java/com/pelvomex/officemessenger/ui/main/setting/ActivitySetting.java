/*
 * Runs the settings screen: a list built by SettingAdapter whose row taps (onItemClick), row
 * buttons (onButtonClick) and switches (onSwitchChanged) are matched by row name against string
 * resources and turned into state changes or child screens. Each change is written both to
 * SessionState and to a persisted store (MessengerDatabase or AppSettings), and then
 * settingAdapter.buildItems() rebuilds the rows so they show the new state. A lock password is
 * chosen in ActivityLock under request code 20 and is saved only in onActivityResult. A
 * LogoutEvent is turned into message 800, whose handling clears the session and restarts at the
 * login screen.
 */
package com.pelvomex.officemessenger.ui.main.setting;

import android.content.Intent;
import android.os.Build;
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

import app.fingerprint.Fingerprint;

import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.LogoutEvent;
import com.pelvomex.officemessenger.projectlib.event.OrientationEvent;
import com.pelvomex.officemessenger.projectlib.event.ReloadEvent;
import com.pelvomex.officemessenger.projectlib.model.search.OrganizationSearchOptions;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;
import com.pelvomex.officemessenger.ui.lock.ActivityLock;
import com.pelvomex.officemessenger.ui.login.ActivityLogin;

import org.greenrobot.eventbus.Subscribe;

public class ActivitySetting extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SettingAdapter.SettingListener {
    private final String TAG = ActivitySetting.class.getSimpleName();

    /**
     * Created in onCreate; every handler that changes a setting calls its buildItems(), so it must
     * exist before any click or result arrives.
     */
    private SettingAdapter settingAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
        super.onCreate(savedInstanceState);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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
            tvTitle.setText(getString(R.string.Setting_Title));
        }

        ListView listView = (ListView) findViewById(R.id.lvSettingList);

        settingAdapter = new SettingAdapter(this);
        listView.setAdapter(settingAdapter);
        listView.setOnItemClickListener(this);

        // The llHideBottom view is made visible only below API 21 (Lollipop); on newer versions it
        // keeps whatever visibility the layout gives it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.llHideBottom).setVisibility(View.VISIBLE);
        }

        // Fingerprint support is set up with a logger that writes the library's messages to
        // Logcat.
        Fingerprint.init(this, new ReprintLogCallback(this));
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading indicator is shown.
        if (isLoadingShowing()) {
            return;
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed result from ActivityLock under request code 20 stores the password, in
        // the session and the database alike.
        if (resultCode == RESULT_OK && requestCode == 20) {
            String password = data.getStringExtra("LockPassword");
            SessionState.setLockPassword(password);
            MessengerDatabase.setLockPassword(password);
        }

        // The list is rebuilt after every result, including cancels and codes 21 and 22. For
        // example, if the user turns the password switch on and then backs out of ActivityLock, no
        // password is stored, and the rebuild shows the switch off again.
        settingAdapter.buildItems();
    }

    @Override
	public void handleScreenMessage(Message msg) {
		// Message 800 is the one the LogoutEvent subscriber sends. The in-memory session is
		// cleared first, then the stored lock password, and then the databases are closed and
		// notifications dropped before the login screen opens.
		if (msg.what == 800) {
            SessionState.reset();
            MessengerDatabase.setLockPassword("");
            MessengerDatabase.closeAll();

            NotificationHelper.cancelAll();

            Intent intent = new Intent(this, ActivityLogin.class);
            // CLEAR_TASK together with NEW_TASK removes every activity of the task, so Back from
            // the login screen cannot return to settings.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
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
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The cast expects each clickable row item to be an OrganizationSearchOptions; its flags
		// carry the row's current state into handleSettingItemClick.
		OrganizationSearchOptions criteria = (OrganizationSearchOptions) adapterView.getItemAtPosition(i);

        handleSettingItemClick(criteria);
    }

    @Override
    public void onButtonClick(String keyword) {
		// The list row with the same label is used when there is one, so its flags hold the
		// current state; otherwise only the name is set and the other flags keep their defaults.
		OrganizationSearchOptions criteria = new OrganizationSearchOptions();
		criteria.setName(keyword);
		for (int i = 0; i < settingAdapter.getCount(); i++) {
			Object item = settingAdapter.getItem(i);
			if (item instanceof OrganizationSearchOptions && keyword != null && keyword.equals(((OrganizationSearchOptions) item).getName())) {
				criteria = (OrganizationSearchOptions) item;
				break;
			}
		}

    	handleSettingItemClick(criteria);
	}

	@Override
    public void onSwitchChanged(String key, boolean isOn) {
        // A fresh criteria object carries only the row name and the switch's new position (isOn,
        // kept in the descending flag), so every branch below reads the wanted state rather than
        // the old one.
        OrganizationSearchOptions criteria = new OrganizationSearchOptions();
        criteria.setName(key);
        criteria.setDescending(isOn);

        // For the password row, a switch that already matches hasLockPassword() only redraws.
        // Turning it off clears the password and also sets fingerprint use to false in both the
        // session and the settings. Turning it on opens ActivityLock.
        if (getString(R.string.Setting_Security_PasswordUse).equals(criteria.getName())) {
            // 잠금 비밀번호 사용 상태 전환

            if (criteria.isDescending() == SessionState.hasLockPassword()) {
            	settingAdapter.buildItems();
            	return;
            }

            if (SessionState.hasLockPassword()) {
                SessionState.setLockPassword("");
                MessengerDatabase.setLockPassword("");
                SessionState.setFingerPrintUse(false);
                AppSettings.setFingerPrintUse(false);
            } else {
                Intent intent = new Intent(this, ActivityLock.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("Setting", true);
                // Request code 20 routes the chosen password back to onActivityResult; the list
                // rebuilt right after this still shows the switch off until a password arrives.
                startActivityForResult(intent, 20);
            }

            settingAdapter.buildItems();
        } else if (getString(R.string.Setting_Security_PasswordFinger).equals(criteria.getName())) {
            // 지문사용 상태 전환

            SessionState.setFingerPrintUse(criteria.isDescending());
            AppSettings.setFingerPrintUse(criteria.isDescending());
            settingAdapter.buildItems();
        } else if (getString(R.string.Setting_Noti_Use).equals(criteria.getName())) {
            // 알림 상태 전환

            if (criteria.isDescending() == NotificationHelper.getSettings().isNotificationsEnabled()) {
				settingAdapter.buildItems();
                return;
            }

            // The new state is the negation of the current one, which the check above has made
            // equal to isOn; it is stored both in the notification settings and as the NotiState
            // flag in the database.
            boolean notiState = !NotificationHelper.getSettings().isNotificationsEnabled();

            NotificationHelper.getSettings().setNotificationsEnabled(notiState);
            MessengerDatabase.setInfoFlag("NotiState", notiState);

            // refreshFcmToken() runs after each notification change, both here and in the tap
            // path.
            socketService.refreshFcmToken();

            settingAdapter.buildItems();
        } else if (getString(R.string.Setting_Screen_Orientation_Info).equals(criteria.getName())) {
            // Here the descending flag means portrait: isOn true stores portrait in the session
            // and the settings, applyOrientation() applies it to this screen, and an
            // OrientationEvent is posted for other subscribers.
            SessionState.setScreenPortrait(criteria.isDescending());
            AppSettings.setScreenPortrait(criteria.isDescending());

            applyOrientation();

            de.greenrobot.event.EventBus.getDefault().post(new OrientationEvent());

            settingAdapter.buildItems();
        }
    }

    @Override
    public void onPermissionResult(boolean granted, int requestCode) {
	    // Do nothing
    }

    @Subscribe
    public void onEventBackgroundThread(LogoutEvent event) {
        // The logout work is handed to the handler as message 800 rather than done inside this
        // subscriber.
        handler.sendEmptyMessage(800);
    }

    @Subscribe
    public void onEventBackgroundThread(ReloadEvent event) {
        // A ReloadEvent, such as the one ActivityViewMember posts after changing the organization
        // type, closes this screen.
        finish();
    }

    /**
     * In the tap path, unlike onSwitchChanged, rows are toggled from the state the criteria
     * already holds; for example, a fingerprint row with descending true sets fingerprint use to
     * false. The modify, fingerprint, notification info and member view rows act only when
     * isArchived() is false; the other rows act whatever it holds.
     */
    private void handleSettingItemClick(OrganizationSearchOptions criteria) {
        if (getString(R.string.Setting_Chat_Size_Info).equals(criteria.getName())) {
            Intent intent = new Intent(this, ActivityChatFontInfo.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Request code 22 here and 21 below only make onActivityResult rebuild the list on
            // return.
            startActivityForResult(intent, 22);
        } else if (getString(R.string.Setting_Security_PasswordUse).equals(criteria.getName())) {
            // 잠금 비밀번호 사용 설정

            if (SessionState.hasLockPassword()) {
                SessionState.setLockPassword("");
                MessengerDatabase.setLockPassword("");
                SessionState.setFingerPrintUse(false);
                AppSettings.setFingerPrintUse(false);
            } else {
                Intent intent = new Intent(this, ActivityLock.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("Setting", true);
                startActivityForResult(intent, 20);
            }

            settingAdapter.buildItems();
        } else if (getString(R.string.Setting_Security_PasswordModify).equals(criteria.getName()) && !criteria.isArchived()) {
            // 잠금 비밀번호 수정
            Intent intent = new Intent(this, ActivityLock.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("Modify", true);
            startActivityForResult(intent, 20);
        } else if (getString(R.string.Setting_Security_PasswordFinger).equals(criteria.getName()) && !criteria.isArchived()) {
            // 지문사용 상태 전환
            SessionState.setFingerPrintUse(!criteria.isDescending());
            AppSettings.setFingerPrintUse(!criteria.isDescending());
            settingAdapter.buildItems();
        } else if (getString(R.string.Setting_Noti_Use).equals(criteria.getName())) {
            // 알림 사용여부 설정
            boolean notiState = !NotificationHelper.getSettings().isNotificationsEnabled();

            // Notification use flips whatever the row's flags hold, unlike the switch path, which
            // first compares with the wanted state.
            NotificationHelper.getSettings().setNotificationsEnabled(notiState);
            MessengerDatabase.setInfoFlag("NotiState", notiState);

            socketService.refreshFcmToken();

            settingAdapter.buildItems();
        } else if (getString(R.string.Setting_Noti_Info).equals(criteria.getName()) && !criteria.isArchived()) {
            // 알림 설정
            Intent intent = new Intent(this, ActivityNotiInfo.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityForResult(intent, 21);
        } else if (getString(R.string.Setting_View_Member_Type).equals(criteria.getName()) && !criteria.isArchived()) {
            // 멤버 보기 방식 변경
            Intent intent = new Intent(this, ActivityViewMember.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityForResult(intent, 21);
        } else if (getString(R.string.Setting_Info_Version).equals(criteria.getName())) {
            // 버전정보
            Intent intent = new Intent(this, ActivityVersion.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // The version and privacy screens are started without a result, so the list is not
            // rebuilt when they close.
            startActivity(intent);
		} else if (getString(R.string.Setting_Info_Privacy_Protect_Policy).equals(criteria.getName())) {
			// 개인정보 보호정책
			Intent intent = new Intent(this, ActivityPrivacyProtectPolicy.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		} else if (getString(R.string.Setting_Logout).equals(criteria.getName())) {
            // 로그아웃
            socketService.logout();
        } else if (getString(R.string.Setting_Screen_Orientation_Info).equals(criteria.getName())) {
            // Orientation flips from the row's flag; for example, a row with descending true
            // stores portrait as false.
            SessionState.setScreenPortrait(!criteria.isDescending());
            AppSettings.setScreenPortrait(!criteria.isDescending());

            applyOrientation();

            de.greenrobot.event.EventBus.getDefault().post(new OrientationEvent());

            settingAdapter.buildItems();
        }
    }
}
