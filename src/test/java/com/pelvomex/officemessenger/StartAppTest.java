package com.pelvomex.officemessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.login.ActivityLogin;
import com.pelvomex.officemessenger.ui.main.ActivityMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: starts the replacement server and the app as the home screen does (the manifest's launcher
 * intent) and saves what the screen shows to target/app-start.png. With -Dapp.login=id:password (a seed member,
 * e.g. alice:alice123) it then logs in from the form and saves ActivityMain to target/app-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a common phone screen: 720 x 1280 pixels
public class StartAppTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void startedAsTheHostDoesShowsTheLoginForm() throws IOException {
        ActivityLogin login = h.launch();
        assertEquals(View.GONE, login.findViewById(R.id.llSplash).getVisibility());
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        screenshot(login, new File("target/app-start.png"));

        String account = System.getProperty("app.login", "");
        if (account.contains(":")) {
            h.submit(login, account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
            Activity main = h.open(h.next(ActivityMain.class, 30000));
            h.waitFor(() -> false, 2000); // the lists fill from the server
            screenshot(main, new File("target/app-main.png"));
        }
    }

    /** Draws the activity's window (decor view) at the screen's size into a PNG. */
    static void screenshot(Activity activity, File png) throws IOException {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
