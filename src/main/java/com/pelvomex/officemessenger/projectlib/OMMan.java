/*
 * Application subclass that sets up process-wide state once at startup. It stores the application
 * context for static use and initializes the helper and settings classes. When the messenger
 * database opens for the saved company and member keys, it copies stored settings and credentials
 * into SessionState. It then configures the image loader, notification channels, vector support
 * and crash reporting, and calls super.onCreate last.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.pelvomex.officemessenger.solution.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import app.util.AppUtils;
import app.util.Toaster;
import io.fabric.sdk.android.Fabric;

public class OMMan extends Application {

    private static Context appContext;
    public static boolean debug = false;

    /**
     * Null until onCreate stores it. getAppName dereferences it, so calling getAppName earlier
     * throws NullPointerException.
     */
    public static Context getAppContext() { return appContext; }

    public static String getAppName() { return appContext.getResources().getString(R.string.AppName); }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can load before other app code;
        // this is needed below Android 5.0.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        appContext = getApplicationContext();
        AppUtils.setAppContext(appContext);
        Toaster.init(appContext, debug);
        AppSettings.init(appContext);
        // Must follow AppSettings.init, because it reads the company key from there.
        FilePaths.initPaths(appContext, AppSettings.getCompanyKey());
        NotificationHelper.init(appContext);
        // SessionState and the notification settings are filled only when the database opens;
        // otherwise they keep their previous values.
        if (MessengerDatabase.open(appContext, AppSettings.getCompanyKey(), AppSettings.getMemberKey())) {
            SessionState.setCompanyKey(AppSettings.getCompanyKey());
            SessionState.setMemberKey(AppSettings.getMemberKey());
            SessionState.setFileSortType(AppSettings.getFileSortType());
            SessionState.setFingerPrintUse(AppSettings.isFingerPrintUse());
            SessionState.setScreenPortrait(AppSettings.isScreenPortrait());
            SessionState.setCompanyCode(MessengerDatabase.getCompanyCode());
            SessionState.setMemberId(MessengerDatabase.getMemberId());
            SessionState.setPasswordText(MessengerDatabase.getPassword());
            SessionState.setLockPassword(MessengerDatabase.getLockPassword());
            SessionState.setMemberViewType(MessengerDatabase.getMemberViewType());
            NotificationHelper.setSettings(MessengerDatabase.getNotifySettings());
            SessionState.setFontIndex(MessengerDatabase.getChatFontSizeType());
        }
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(appContext);
        // Priority 3 is below Thread.NORM_PRIORITY (5), so loader threads run at lower priority
        // than normal threads.
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 52428800 bytes is 50 × 1024 × 1024, a 50 MiB disk cache.
        config.diskCacheSize(52428800);
        // LIFO serves the most recently queued image request first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());
        // Started after NotificationHelper.init and setSettings, so the channels are made with
        // those settings in place.
        NotificationHelper.createChannels();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Crash reporting is enabled with disabled(false), and Fabric is built non-debuggable
        // whatever the debug field holds.
        Crashlytics crashlyticsKit = new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build();
        Fabric.Builder builder = new Fabric.Builder(this);
        builder.kits(crashlyticsKit);
        builder.debuggable(false);
        Fabric.with(builder.build());
        super.onCreate();
    }
}
