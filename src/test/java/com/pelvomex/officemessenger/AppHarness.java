package com.pelvomex.officemessenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.socket.SocketService;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.login.ActivityLogin;
import com.pelvomex.officemessenger.ui.main.ActivityMain;

import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import messengerserver.MessengerServer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/**
 * Test helper (not a test): the replacement server in-process on loopback ports, the app run as Android runs it
 * under Robolectric (launcher intent, SocketService bound and started for real), and log-in helpers.
 * <pre>
 *   AppHarness h = AppHarness.start();               // in @Before (Robolectric test)
 *   ActivityMain main = h.login("alice", "alice123"); // form → consent → HTTPS → socket → sync → ActivityMain
 *   h.waitFor(() -> ..., 10000);                      // pumps the main looper while real threads work
 *   h.stop();                                         // in @After
 * </pre>
 * Started activities are collected in {@link #started}; {@link #next(Class)} takes the next one of a class and
 * {@link #open(Intent)} builds it. Unlike Android, Robolectric destroys a finishing activity before the test opens
 * the one it started, so an event posted in between (e.g. the login-time 6200 popup right after ActivityLogin hands
 * over to ActivityMain) finds neither registered. {@link #advance(long)} moves the main looper's clock;
 * {@link #restartApp()} is the process ending and the app starting again.
 */
public final class AppHarness {

    public final MessengerServer server;
    public final Application app;
    /** Intents of activities the app started (drained from Robolectric by {@link #pump()}). */
    public final List<Intent> started = new ArrayList<>();
    private final ShadowApplication shadowApp;
    private ServiceController<SocketService> service;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private int startId;
    private Object answeredPermission;

    private AppHarness(MessengerServer server) {
        this.server = server;
        this.app = RuntimeEnvironment.getApplication();
        this.shadowApp = shadowOf(app);
        bindServiceAsAndroid();
    }

    /** Starts the replacement server (free loopback ports, seed data) and makes this JVM trust its certificate. */
    public static AppHarness start() throws Exception {
        return start(new Properties());
    }

    public static AppHarness start(Properties settings) throws Exception {
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider()); // AES/CBC/PKCS7Padding, as Android has it
        MessengerServer server = MessengerServer.start(settings);
        server.trustInThisJvm();
        SessionState.reset(); // a fresh process: nothing of an earlier test's session
        clearFilePaths();
        MessengerDatabase.closeAll(); // opened by OMMan.onCreate with the keys an earlier test left in AppSettings
        clearFileProviderRoots();
        return new AppHarness(server);
    }

    /** FilePaths' statics as a new process has them: OMMan sets the paths only for a stored company key. */
    private static void clearFilePaths() {
        try {
            for (java.lang.reflect.Field f : FilePaths.class.getDeclaredFields()) {
                if (f.getType() == String.class && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, "");
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        FilePaths.httpsBaseUrl = "https://";
        FilePaths.httpBaseUrl = "http://";
    }

    /** androidx FileProvider keeps the storage roots of the first test statically; each test has its own folders. */
    private static void clearFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The running SocketService (bound and started as Android would). */
    public SocketService service() {
        if (service == null) service = Robolectric.buildService(SocketService.class).create();
        return service.get();
    }

    private void bindServiceAsAndroid() {
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class),
                service().onBind(new Intent(app, SocketService.class)));
    }

    /** Launches the app as the home screen does: the manifest's launcher intent. Shows the form after the splash. */
    public ActivityLogin launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Launches ActivityLogin with the given intent (e.g. ACTION_SEND) and waits out the splash delay. */
    public ActivityLogin launch(Intent intent) {
        ActivityLogin login = (ActivityLogin) open(intent.setClass(app, ActivityLogin.class));
        advance(2000);
        return login;
    }

    /** Builds and resumes the activity an intent names (as Android would start it). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> c = (Class) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent).setup();
            activities.add(ctl);
            pump();
            return ctl.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The controller of an activity opened with {@link #open} (to drive its lifecycle: pause, resume, ...). */
    public ActivityController<?> controller(Activity a) {
        for (ActivityController<?> ctl : activities) if (ctl.get() == a) return ctl;
        throw new AssertionError("not opened by the harness: " + a);
    }

    /** Types server address, id and password into the form and taps btnLogin (accepting the first-use consent). */
    public void submit(ActivityLogin login, String id, String password) {
        ((EditText) login.findViewById(R.id.etCompanyCode)).setText(server.address());
        ((EditText) login.findViewById(R.id.etIn1)).setText(id);
        ((EditText) login.findViewById(R.id.etIn2)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        pump();
        if (login.findViewById(R.id.ll_activity_login_permission).getVisibility() == android.view.View.VISIBLE) {
            login.findViewById(R.id.btn_activity_login_permission).performClick();
            pump();
        }
    }

    /** Launches, logs in with a seed member and returns the resumed ActivityMain. */
    public ActivityMain login(String id, String password) {
        ActivityLogin login = launch();
        submit(login, id, password);
        return (ActivityMain) open(next(ActivityMain.class, 30000));
    }

    /** The next activity of that class the app started (pumping until it comes); fails after the timeout. */
    public Intent next(Class<? extends Activity> c, long timeoutMillis) {
        Intent[] found = new Intent[1];
        if (!waitFor(() -> (found[0] = take(c)) != null, timeoutMillis)) {
            throw new AssertionError("no " + c.getSimpleName() + " started; started: " + started);
        }
        return found[0];
    }

    private Intent take(Class<?> c) {
        for (Intent i : started) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                started.remove(i);
                return i;
            }
        }
        return null;
    }

    /** Pumps the main looper (with short real sleeps: the socket runs on real threads) until the condition holds. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            pump();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Advances the main looper's clock (delayed messages: splash, 2 s close, 5 s retry) and pumps. */
    public void advance(long millis) {
        pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pump();
    }

    /**
     * Runs what Android would run now: due main-looper messages, startService intents delivered to
     * SocketService.onStartCommand, runtime permission requests answered "allow", started activities collected,
     * finished activities destroyed once another is shown.
     */
    public void pump() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean more = false;
            for (Intent i; (i = shadowApp.getNextStartedService()) != null; more = true) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(SocketService.class.getName())) {
                    service().onStartCommand(i, 0, ++startId);
                }
            }
            for (Intent i; (i = shadowApp.getNextStartedActivity()) != null; ) started.add(i);
            for (ActivityController<?> ctl : activities) more |= answerPermission(ctl.get());
            for (ActivityController<?> ctl : new ArrayList<>(activities)) { // as Android destroys a finished activity
                if (ctl.get().isFinishing() && !ctl.get().isDestroyed() && anotherShown(ctl)) {
                    try {
                        ctl.pause().stop().destroy();
                    } catch (RuntimeException e) {
                        // already paused / stopped
                    }
                    activities.remove(ctl);
                    more = true;
                }
            }
            if (!more) return;
        }
    }

    /** Android destroys a finished activity once another one is shown in its place (until then it still gets events). */
    private boolean anotherShown(ActivityController<?> finished) {
        for (ActivityController<?> ctl : activities) if (ctl != finished && !ctl.get().isFinishing()) return true;
        return false;
    }

    private boolean answerPermission(Activity a) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (r == null || r == answeredPermission) return false;
        answeredPermission = r;
        shadowApp.grantPermissions(r.requestedPermissions);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        return true;
    }

    /**
     * As the process ending and the app being started again: screens destroyed, socket closed, the service gone,
     * the in-memory session and paths forgotten (the stored settings kept); then OMMan.onCreate restores from the
     * stored settings and database.
     */
    public void restartApp() {
        closeApp();
        try {
            java.lang.reflect.Method clear = SessionState.class.getDeclaredMethod("clearAll"); // reset() would also wipe the stored settings
            clear.setAccessible(true);
            clear.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        clearFilePaths();
        MessengerDatabase.closeAll();
        app.onCreate();
        bindServiceAsAndroid();
    }

    private void closeApp() {
        for (ActivityController<?> ctl : activities) {
            try {
                ctl.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished / destroyed
            }
        }
        activities.clear();
        started.clear();
        if (service != null) {
            service.get().release();
            advance(2000); // the socket closes 2 s after release
            service.destroy();
            service = null;
        }
    }

    /** A push arriving: MyFirebaseMessagingService handed the data message (key, value, ...) as Firebase hands it. */
    public void push(String... keyValues) {
        android.os.Bundle data = new android.os.Bundle();
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        Robolectric.buildService(com.pelvomex.officemessenger.fcm.MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        pump();
    }

    public void stop() {
        closeApp();
        server.stop();
        MessengerDatabase.closeAll();
    }

    /** The shown texts of every row of a list, as its adapter builds them: "|row texts|...|". */
    public static String rows(android.widget.AdapterView<?> list) {
        StringBuilder sb = new StringBuilder("|");
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), sb);
        return sb.toString();
    }

    /** The shown (visible, non-empty) texts in a view tree, in layout order: "|text|text|". */
    public static String texts(android.view.View v) {
        StringBuilder sb = new StringBuilder("|");
        texts(v, sb);
        return sb.toString();
    }

    private static void texts(android.view.View v, StringBuilder sb) {
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) {
            sb.append(((android.widget.TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), sb);
        }
    }
}
