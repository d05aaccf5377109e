/*
 * Runs the login screen. After a splash delay it either logs in with credentials saved in
 * SessionState or shows the form. Typed input is checked, a first-time agreement panel and the
 * storage and phone-state permission checks are passed, and then LoginTask runs. A successful
 * LoginTask result starts SocketService with a chat-connect action. A later FailEvent from the
 * event bus either reports the failure or opens ActivityLock or ActivityMain, passing on the
 * launch Type/Key and any shared content. The savedLogin flag decides whether doLogin reads
 * SessionState or the text fields.
 */
package com.pelvomex.officemessenger.ui.login;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.util.LogUtils;

import com.google.common.base.Strings;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.AppType;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.NoticePopupEvent;
import com.pelvomex.officemessenger.projectlib.event.ServerErrorEvent;
import com.pelvomex.officemessenger.socket.SocketService;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.PermissionActivity;
import com.pelvomex.officemessenger.ui.lock.ActivityLock;
import com.pelvomex.officemessenger.ui.main.ActivityMain;
import com.pelvomex.officemessenger.ui.main.notice.popup.ActivityNoticePopup;

import de.greenrobot.event.EventBus;

import io.netty.util.internal.StringUtil;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import app.util.AppUtils;

public class ActivityLogin extends PermissionActivity implements View.OnClickListener , LoginTask.LoginCallback {
    /**
     * Main-looper handler that receives the delayed splash message (what 2) and the socket-error
     * message (what 1300).
     */
    private LoginHandler handler = null;
    private LinearLayout loadingLayout = null;
    private ProgressBar progressBar = null;
    /**
     * Frame animation taken from the loading image's background; it is started and stopped
     * together with loadingLayout's visibility.
     */
    private AnimationDrawable loadingAnimation = null;

    private LinearLayout splashLayout = null;
    /**
     * Share data captured by handleShareIntent and forwarded to ActivityMain.
     */
    private String sharedText;
    private ArrayList<String> sharedFiles ;
    private EditText companyCodeInput = null;
    private EditText idInput = null;
    private EditText passwordInput = null;

    /**
     * Defaults 6 and 0L apply unless the launch intent carries "Type"/"Key" extras; both values
     * are passed unchanged to ActivityMain.
     */
    private int loginType = 6 ;
    private long loginKey = 0L ;

    /**
     * Keeps a second successful FailEvent from opening ActivityLock again while one is shown;
     * cleared when request 30 returns.
     */
    private boolean lockShown = false;
    /**
     * Set in onCreate only when all three saved values are non-empty, which makes doLogin and
     * restoreFields use SessionState; validateAndLogin clears it before a typed login.
     */
    private boolean savedLogin = false;

    /**
     * Does nothing until onCreate has assigned both loading views.
     */
    private void hideLoading() {
        if(this.loadingLayout != null && loadingAnimation != null) {
            this.loadingLayout.setVisibility(View.GONE);
            loadingAnimation.stop();
        }
    }

    /**
     * Reached on the main thread through LoginHandler what 1300; brings back the form and reports
     * the socket error.
     */
    private void onSocketError() {
        this.hideLoading();
        this.restoreFields();

        AppUtils.showToast(this.getBaseContext().getString(R.string.Login_SocketError));
    }

    /**
     * The listener stays registered for the activity's life and runs on every layout pass of the
     * content view.
     */
    private void setupKeyboardScroll() {
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        final View activityRootView = decorView.findViewById(android.R.id.content);

        ViewTreeObserver observer = activityRootView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new LayoutListener(this , activityRootView));


    }

    /**
     * Package-visible so PermissionButtonListener can resume a login after the agreement panel.
     */
    final void doLogin() {
        String sessionCode = this.savedLogin == true ? SessionState.getCompanyCode() : companyCodeInput.getText().toString();
        // When OFFICE_MESSENGER_SOLUTION's ordinal is 2 and the company field is empty, the stored
        // solution IP replaces the code, even a saved one.
        if( 2 == AppType.OFFICE_MESSENGER_SOLUTION.ordinal() && companyCodeInput.getText().toString().isEmpty()) {
            sessionCode = AppSettings.getSolutionIp();
        }

        String id = this.savedLogin == true ? SessionState.getMemberId() : idInput.getText().toString();
        String password = this.savedLogin == true ? SessionState.getPasswordText() : passwordInput.getText().toString();

        // If either check returns false, login stops here; onPermissionResult calls doLogin again
        // for request codes 1 and 4 when the result is true.
        if(this.checkStoragePermission() == false || this.checkPhoneStatePermission() == false ){
            hideLoading();
            return ;
        }

        startLogin(sessionCode ,id , password );
    }

    /**
     * Only a saved login refills the fields, but the splash is always hidden so the form becomes
     * visible.
     */
    private void restoreFields() {
        if(this.savedLogin) {
            companyCodeInput.setText(SessionState.getCompanyCode());
            // In solution mode a stored solution IP overwrites the saved company code just written
            // to the field.
            if( 2 == AppType.OFFICE_MESSENGER_SOLUTION.ordinal() && AppSettings.getSolutionIp() != null)  {

                companyCodeInput.setText(AppSettings.getSolutionIp()) ;
            }
            idInput.setText(SessionState.getMemberId());
            passwordInput.setText(SessionState.getPasswordText());
        }

        splashLayout.setVisibility(View.GONE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            if(requestCode == 30) {
                lockShown = false;

                // A "Logout" extra clears id and password, but restoreFields refills them from
                // SessionState while savedLogin is still true.
                if (data != null && data.getBooleanExtra("Logout", false)) {
                    idInput.setText("");
                    passwordInput.setText("");
                    restoreFields();
                    hideLoading();
                } else {
                    Intent mainIntent = new Intent(this, ActivityMain.class);
                    mainIntent.putExtra("Type", loginType);
                    mainIntent.putExtra("Key", loginKey);

                    if(!TextUtils.isEmpty(sharedText)) {
                        mainIntent.putExtra("Intent_Share_text", sharedText);
                    }
                    // Files are attached here only when the list is non-empty, while the FailEvent
                    // path attaches any non-null list.
                    if(sharedFiles != null && sharedFiles.size() > 0) {
                        mainIntent.putExtra("Intent_Share_file", sharedFiles);
                    }

                    this.startActivity(mainIntent);
                    this.finish();
                }
            }
        }
        else {
            if(requestCode == 30) {
                lockShown = false;
            }
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.btnLogin ) {
            validateAndLogin();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_login);

        this.loadingLayout = (LinearLayout)this.findViewById(R.id.llLoading);
        // Relies on ivLoading's background being an AnimationDrawable; any other drawable makes
        // this cast throw.
        this.loadingAnimation = (AnimationDrawable)((AppCompatImageView)this.findViewById(R.id.ivLoading)).getBackground();
        this.splashLayout = (LinearLayout)this.findViewById(R.id.llSplash);

        this.progressBar = (ProgressBar) this.findViewById(R.id.progress_view);

        // Tint colour depends on whether PS_MESSENGER's ordinal is 2.
        this.progressBar.getIndeterminateDrawable().setColorFilter(
                this.getResources().getColor(2 == AppType.PS_MESSENGER.ordinal() ? R.color.DefaultColor  : R.color.BackgroundColor),
                android.graphics.PorterDuff.Mode.MULTIPLY);

        this.companyCodeInput = (EditText)this.findViewById(R.id.etCompanyCode);
        this.idInput = (EditText)this.findViewById(R.id.etIn1);
        this.passwordInput = (EditText)this.findViewById(R.id.etIn2);
        Button loginButton = (Button)this.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);

        passwordInput.setImeOptions(EditorInfo.IME_ACTION_GO);

        passwordInput.setOnEditorActionListener(new EditorActionListener(this));

        // Bound to the main looper so handleMessage can touch views even when the message comes
        // from a background event thread.
        this.handler = new LoginHandler(Looper.getMainLooper());

        // Registered before any early return below, so onDestroy always has a registration to
        // remove.
        EventBus.getDefault().register(this);

        Intent launchIntent = this.getIntent();
        if(launchIntent != null) {
            this.loginType = launchIntent.getIntExtra("Type",6);
            this.loginKey = launchIntent.getLongExtra("Key",0L);
            // Removed so later reads of the same intent object fall back to the defaults.
            launchIntent.removeExtra("Type");
            launchIntent.removeExtra("Key");

            LogUtils.logDebug("m_nType = "+this.loginType + " , m_nKey " + this.loginKey);

            // An "Error" launch skips the splash timer, share handling and keyboard-scroll setup
            // and just shows the form.
            if(launchIntent.getBooleanExtra("Error",false)) {
                launchIntent.removeExtra("Error");
                this.restoreFields();
                return;
            }
        }

        // Example: with company code, member id and password all saved, the delay drops to 500 ms
        // and savedLogin becomes true; otherwise the splash stays for 2000 ms.
        int delay = 2000;

        if(!Strings.isNullOrEmpty(SessionState.getCompanyCode()) && !Strings.isNullOrEmpty(SessionState.getMemberId()) && !Strings.isNullOrEmpty(SessionState.getPasswordText())) {
            delay = 500;
            this.savedLogin = true;
        }

        // LoginHandler re-reads SessionState when the message fires instead of relying on
        // savedLogin.
        this.handler.sendEmptyMessageDelayed(2, delay);

        if( 2 == AppType.PS_MESSENGER.ordinal()){ // PS_MESSENGER

            findViewById(R.id.ll_login_bg_1).setVisibility(View.GONE);
            findViewById(R.id.ll_login_bg_2).setBackgroundResource(R.drawable.login_bg_input_w_01);

            if( 2 == AppType.PS_MESSENGER.ordinal() ){
                findViewById(R.id.llSplash).setBackgroundColor( getResources().getColor(R.color.BackgroundColor) );
            }
        }
        handleShareIntent(getIntent());
        this.setupKeyboardScroll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(this.progressBar != null) {
            this.progressBar.setIndeterminate(false);
            this.progressBar = null;
        }

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventBackgroundThread(NoticePopupEvent event)
    {
        if(event == null || event.getTitle() == null || event.getContents() == null) return;
        Intent intent = new Intent(ActivityLogin.this, ActivityNoticePopup.class);
        intent.putExtra("PopupTitle", event.getTitle());
        intent.putExtra("PopupContents", event.getContents());
        startActivity(intent);

    }

    private void handleShareIntent(Intent intent) {

        if(intent == null) return;
        String action = intent.getAction();
        String type = intent.getType();
        String shareText = "";

        sharedFiles = new ArrayList<>();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
            }

            if(StringUtil.isNullOrEmpty(shareText)) {
                Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                sharedFiles.addAll(getSharedPaths(imageUri));
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            for(Uri imageUri : imageUris) {
                sharedFiles.addAll(getSharedPaths(imageUri));
            }
        }
        sharedText = shareText;

    }

    /**
     * Focuses the first empty required field and stops there. The company code is required only
     * when OFFICE_MESSENGER's ordinal is 2, and it is ignored when PS_MESSENGER's ordinal is 2.
     */
    final void validateAndLogin() {
        String sessionCode = (2 == AppType.PS_MESSENGER.ordinal() ? "" : companyCodeInput.getText().toString());
        String id = idInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (2 == AppType.OFFICE_MESSENGER.ordinal() && TextUtils.isEmpty(sessionCode)) {
            companyCodeInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(id)) {
            idInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            passwordInput.requestFocus();
            return;
        }
        // Cleared so doLogin takes the typed values rather than SessionState.
        this.savedLogin = false;

        // Any saved value counts as an earlier login, so agreement is recorded without asking.
        // Otherwise, until agreement is given, the panel is shown and its button
        // (PermissionButtonListener) resumes the login.
        if(!Strings.isNullOrEmpty(SessionState.getCompanyCode()) || !Strings.isNullOrEmpty(SessionState.getMemberId()) || !Strings.isNullOrEmpty(SessionState.getPasswordText()))
        {

            AppSettings.setAgreement(true);
        }else{
            if (AppSettings.isAgreement() == false){
                TextUtil.hideKeyboard(this);
                findViewById(R.id.ll_activity_login_permission).setVisibility(View.VISIBLE);
                ((AppCompatTextView)findViewById(R.id.tv_activity_login_permission)).setText(String.format(getResources().getString(R.string.login_permission_title_sub) , getResources().getString(R.string.AppName) ));
                findViewById(R.id.btn_activity_login_permission).setOnClickListener(new PermissionButtonListener(this));

                return ;
            }
        }
        this.doLogin();
    }

    private void showLoading() {
        if(this.loadingLayout != null && loadingAnimation != null) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }
    }

    @Subscribe
    public void onEventMainThread(FailEvent event) {
        if(event.isSuccess() == false) {
            this.hideLoading();
            AppUtils.showToast(event.getMessage());
            return;
        }

        if(SessionState.hasLockPassword()) {
            if (this.lockShown == false) {
                this.lockShown = true;

                Intent intent = new Intent(this, ActivityLock.class);
                intent.putExtra("Login", true);

                this.startActivityForResult(intent, 30);
            }
        }
        else
        {
            Intent intent = new Intent(this, ActivityMain.class);
            intent.putExtra("Type",loginType);
            intent.putExtra("Key",loginKey);

            if(!TextUtils.isEmpty(sharedText)) {
                intent.putExtra("Intent_Share_text", sharedText);
            }
            if(sharedFiles != null) {
                intent.putExtra("Intent_Share_file", sharedFiles);
            }

            this.startActivity(intent);
            this.finish();
        }
    }


    private ArrayList<String> getSharedPaths(Uri targetUri) {
        ArrayList<String> paths = new ArrayList<>();
        if(targetUri != null) {

            String path = AppUtils.getPathFromUri(this, targetUri);
            if (StringUtil.isNullOrEmpty(path) == false) {
                paths.add(path);
            } else if (targetUri.getScheme() != null && targetUri.getScheme().equals("file")) {
                if (!StringUtil.isNullOrEmpty(targetUri.getPath())) {
                    File file = new File(targetUri.getPath());
                    if (file.exists() && file.length() > 0) {
                        paths.add(targetUri.getPath());
                    }
                }
            } else {

                if (targetUri.getScheme() != null && targetUri.getScheme().equals("content")) {
                    try {
                        // Read access is granted to this app's own package for content URIs; any
                        // failure is ignored and the URI string is still added.
                        grantUriPermission(ActivityLogin.this.getPackageName(), targetUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {}
                }
                paths.add(String.valueOf(targetUri));
            }
        }
        return paths;
    }

    @Subscribe
    public void onEventBackgroundThread(ServerErrorEvent event) {
        this.handler.sendEmptyMessage(1300);
    }

    @Override
    public void onPermissionResult(boolean result, int reqCode) {
        if (reqCode == 1) {
            if (result) {
                this.doLogin();
            } else {
                findViewById(R.id.ll_activity_login_permission).setVisibility(View.GONE);
                this.restoreFields();
            }
        } else if (reqCode == 4) {
            findViewById(R.id.ll_activity_login_permission).setVisibility(View.GONE);
            if(result){
                this.doLogin();
            }else{
                this.restoreFields();
            }
        }
    }

    @Override
    public void onResult(LoginTask.LoginResult result) {
        if(result.success) {
            if (result.lowVersion) {
                NotificationHelper.showUpdateNotification(this.getString(R.string.Login_AppUpdate), result.downloadUrl);
            }

            Intent intent = new Intent(OMMan.getAppContext(), SocketService.class);
            intent.setAction("Intent_ChatConnect");

            this.startService(intent);
        } else {
            this.hideLoading();

            this.restoreFields();
            if (result.needUpdate) {
                NotificationHelper.showUpdateNotification(this.getString(R.string.Login_AppUpdate), result.downloadUrl);

                AppUtils.showToast(result.errorMessage);
            } else {
                AppUtils.showToast(result.errorMessage);
                passwordInput.performClick();
            }
        }
    }

    /**
     * clearSaved is true, so a successful login also resets four SessionState flags.
     */
    private void startLogin(String sessionCode ,String id , String password  ) {
        this.showLoading();
        LoginTask task = new LoginTask(sessionCode ,id , password , this , true);
        task.execute();
    }


    /**
     * Non-static inner class, so it calls the activity's methods directly on the main looper.
     */
    protected class LoginHandler extends Handler {
        LoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if(what == 2 ) {

                if(!Strings.isNullOrEmpty(SessionState.getCompanyCode()) && !Strings.isNullOrEmpty(SessionState.getMemberId()) && !Strings.isNullOrEmpty(SessionState.getPasswordText())) {
                    doLogin();
                }
                else {
                    restoreFields();
                }
            }
            else if(what == 1300 ) {
                onSocketError();
            }
        }
    }
}
