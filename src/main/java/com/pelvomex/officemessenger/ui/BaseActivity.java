/*
 * Base for the app's screens that ties each one to the chat socket service and keeps the login
 * session alive. onCreate binds SocketService through SocketConnection, which fills socketService
 * and socketBound, and registers for EventBus events, network broadcasts and auto-rotate changes;
 * onDestroy undoes each. Events become messages for UiHandler on the main looper: 1 hides the
 * loading overlay, 5 shows it and logs in again, 12 shows it, and 1200 asks the service to connect
 * chat. Every message then also goes to the subclass's handleScreenMessage. Login results come
 * back through onResult, which retries every 5 seconds while reconnecting and otherwise sends the
 * user to ActivityLogin.
 */
package com.pelvomex.officemessenger.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.AppType;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.DisconnectEvent;
import com.pelvomex.officemessenger.projectlib.event.FailEvent;
import com.pelvomex.officemessenger.projectlib.event.RefreshEvent;
import com.pelvomex.officemessenger.socket.SocketService;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.lock.ActivityLock;
import com.pelvomex.officemessenger.ui.login.ActivityLogin;
import com.pelvomex.officemessenger.ui.login.LoginTask;

import java.util.Locale;

import de.greenrobot.event.EventBus;

import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends PermissionActivity implements LoginTask.LoginCallback {
    /**
     * Calls applyOrientation whenever the auto-rotate setting changes, while registered between
     * onCreate and onDestroy.
     */
    private final ContentObserver rotationObserver = new RotationObserver(this, new Handler());

    /**
     * Null until SocketConnection receives the binder; check isSocketBound before use, as onPause
     * and onResume do.
     */
    public SocketService socketService = null;

    /**
     * When false and a lock password is stored, onResume opens the lock screen after finding the
     * chat disconnected.
     */
    protected boolean unlocked = false;
    /**
     * When true, onPause calls disconnectChat on the bound service.
     */
    protected boolean keepSocketOnPause = true;

    /**
     * Created in onCreate on the main looper and null before that.
     */
    public UiHandler handler = null;

    /**
     * Package-private so SocketConnection can set it; it is true only from onServiceConnected
     * until unbind or disconnect.
     */
    boolean socketBound = false;
    final ServiceConnection serviceConnection = new SocketConnection(this);
    /**
     * Binding is asynchronous, so socketBound stays false until
     * SocketConnection.onServiceConnected; a failed bind is printed and leaves it false.
     */
    private void bindSocket() {
        if(!isSocketBound()){
            try {
                Intent intent = new Intent(this, SocketService.class);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is cleared even when unbindService throws.
     */
    private void unbindSocket() {
        if (isSocketBound()) {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            socketBound = false;
        }
    }

    protected boolean isSocketBound() {
        return socketBound;
    }

    /**
     * Keeps only the language of the current locale, dropping country and variant, and applies it
     * to the resources.
     */
    private void resetLocale() {
        Locale temp = getResources().getConfiguration().locale;
        Locale l = new Locale(temp.getLanguage());
        Configuration config = new Configuration();
        config.locale = l;
        getResources().updateConfiguration(config, null);
    }

    private LinearLayout loadingLayout = null;
    private AnimationDrawable loadingAnimation = null;

    public class UiHandler extends Handler {
        UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    hideLoading();
                    break;
                case 5:
                    // Message 5 is also rescheduled by onResult every 5 seconds while a reconnect
                    // keeps failing.
                    showLoading();

                    // The stored solution IP is used only when that ordinal equals 2 and an IP
                    // exists; otherwise the company code is used.
                    String hostName = 2 == AppType.OFFICE_MESSENGER_SOLUTION.ordinal() && AppSettings.getSolutionIp() != null ? AppSettings.getSolutionIp() : SessionState.getCompanyCode();
                    requestLogin(hostName, SessionState.getMemberId(), SessionState.getPasswordText());
                    break;
                case 12:
                    showLoading();
                    break;

                case 1200:
                    // Only a live, resumed activity starts the chat connect; onPause clears
                    // resumed.
                    if(getBaseContext() != null && resumed) {
                        Intent intent = new Intent(getBaseContext(), SocketService.class);
                        intent.setAction("Intent_ChatConnect");
                        startService(intent);
                    }
                    break;
            }

            // Runs for every message, including those handled above, so subclasses see 1, 5, 12
            // and 1200 too.
            handleScreenMessage(msg);
        }
    }

    /**
     * True from a DisconnectEvent until a successful FailEvent; while true, a failed login retries
     * instead of going to ActivityLogin.
     */
    private boolean reconnecting = false;

    protected boolean isLoadingShowing() {
        // False whenever the layout lacks llLoading or ivLoading, since both must have been found.
        return loadingLayout != null && loadingAnimation != null && loadingLayout.getVisibility() == View.VISIBLE;
    }

    protected void showLoading() {
        if(loadingLayout != null && loadingAnimation != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }
    }

    protected void hideLoading() {
        if(loadingLayout != null && loadingAnimation != null) {
            loadingLayout.setVisibility(View.GONE);
            loadingAnimation.stop();
        }
    }

    protected void applyOrientation() {
        // With auto-rotate off, the screen is always portrait. With it on, it is portrait in
        // screen-portrait state and sensor-driven otherwise. Each check avoids re-requesting the current
        // orientation.
        if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if(SessionState.isScreenPortrait()) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 40 is the lock screen started in onResume; any result other than OK finishes this
        // activity and those below it with the same affinity.
        if (requestCode == 40 && resultCode != Activity.RESULT_OK) {
            ActivityCompat.finishAffinity(BaseActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindSocket();

        // Both views come from the subclass layout, which must already be set. If ivLoading is
        // missing, loadingAnimation stays null and show/hide do nothing; its background must be an
        // AnimationDrawable.
        loadingLayout = (LinearLayout) findViewById(R.id.llLoading);
        AppCompatImageView img = (AppCompatImageView) findViewById(R.id.ivLoading);
        if(img != null) {
            loadingAnimation = (AnimationDrawable) img.getBackground();
        }

        // The handler must exist before EventBus registration, since the event methods post to it
        // as soon as events arrive.
        handler = new UiHandler(Looper.getMainLooper());

        EventBus.getDefault().register(this);

        applyOrientation();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);


        networkReceiver = new NetworkReceiver(this);
        registerReceiver(networkReceiver, filter);

        // notifyForDescendants is true, so changes under the setting's URI also reach
        // rotationObserver.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each registration from onCreate is undone here; unregisterReceiver needs networkReceiver
        // to have been registered.
        EventBus.getDefault().unregister(this);

        unregisterReceiver(networkReceiver);

        unbindSocket();

        getContentResolver().unregisterContentObserver(rotationObserver);
    }

    @Subscribe
    public void onEventBackgroundThread(FailEvent event) {
        // Success ends the reconnect and hides the overlay through message 1; failure clears the
        // task and opens ActivityLogin with Error set.
        if(event.isSuccess()) {
            reconnecting = false;
            handler.sendEmptyMessage(1);
        } else {
            Intent intent = new Intent(BaseActivity.this, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Error", true);
            startActivity(intent);
        }
    }

    /**
     * Becomes true at the first onPause and is never reset in this class, so onResume checks the
     * connection only after at least one pause.
     */
    private boolean paused = false;

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared before the bound check, so message 1200 stops starting the service even when the
        // activity is unbound.
        resumed = false;

        paused = true;

        if(!isSocketBound()) {
            return;
        }

        // The service stays bound; only the chat connection is dropped, and onResume restores it.
        if(keepSocketOnPause) {
            socketService.disconnectChat();
        }

    }


    /**
     * Starts true, so message 1200 works before the first onResume.
     */
    private boolean resumed = true;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restoring saved state on any screen but the lock screen restarts the whole app instead
        // of rebuilding this one.
        if(getClass() != ActivityLock.class)
            restartApp(BaseActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        // Until SocketConnection delivers the service, onResume does no more; the first chat
        // connect then comes from onServiceConnected.
        if(!isSocketBound()) {
            return;
        }

        resetLocale();

        if(paused) {
            // If the chat dropped while away, log in again. When a lock password is stored and the
            // screen is not yet unlocked, the lock screen is shown with code 40.
            if (!socketService.isChatConnected()) {
                String hostName = 2 == AppType.OFFICE_MESSENGER_SOLUTION.ordinal() && AppSettings.getSolutionIp() != null
                        ? AppSettings.getSolutionIp()
                        : SessionState.getCompanyCode();
                requestLogin(hostName, SessionState.getMemberId(), SessionState.getPasswordText());
                if(SessionState.hasLockPassword() && !unlocked) {
                    startActivityForResult(new Intent(BaseActivity.this, ActivityLock.class), 40);
                }
            } else {
                socketService.resumeChat();
            }
        }
    }

    /**
     * Starts the package's launch activity as the root of a new task, then ends the process with
     * status 0; startActivity comes first so the intent is sent before the exit.
     */
    private static void restartApp(Context context) {
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = mStartActivity.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
        Runtime.getRuntime().exit(0);
    }

    @Subscribe
    public void onEventBackgroundThread(DisconnectEvent event) {
        // Marks the reconnect and posts 5, which shows loading and logs in again from the main
        // thread.
        reconnecting = true;
        handler.sendEmptyMessage(5);
    }

    /**
     * LoginTask reports back through onResult, since this activity is its callback.
     */
    private void requestLogin(String hostName, String memberId, String passwordText) {
        LoginTask task = new LoginTask(hostName, memberId, passwordText, BaseActivity.this, false);
        task.execute();
    }

    @Override
    public void onResult(LoginTask.LoginResult result) {
        // On success, message 1200 asks SocketService to connect chat again if the activity is
        // still resumed.
        if(result.success) {
            handler.sendEmptyMessage(1200);
        } else {
            // removeMessages keeps at most one retry queued: a failure at 0 s schedules the next
            // login at 5 s, and another failure then schedules 10 s.
            if(reconnecting) {
                // retry the login every 5 seconds while reconnecting
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(5, 5000);
            } else {
                // Outside a reconnect, a failed login clears the task, opens ActivityLogin and
                // finishes this screen.
                Intent intent = new Intent(BaseActivity.this, ActivityLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    private BroadcastReceiver networkReceiver = null;



    @Subscribe
    public void onEventBackgroundThread(RefreshEvent event) {
        // Only shows the loading overlay; hiding it is left to message 1.
        handler.sendEmptyMessage(12);
    }

    /**
     * Called on the main thread for every UiHandler message, after the base handling.
     */
    protected abstract void handleScreenMessage(Message msg);
}
