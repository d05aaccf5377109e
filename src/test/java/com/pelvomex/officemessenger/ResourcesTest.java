/*
 * Two tests check resources by name. The first inflates every file found in the layout folder and
 * collects all failures into a single assertion, then re-inflates the screens in SCREENS and
 * checks each listed id against the class the code casts it to. The second ties each AppStrings
 * constant to the string resource of the same name. Runs with OMMan as the application.
 */
package com.pelvomex.officemessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.solution.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res.ids.AppStrings;

/** Every app layout inflates with the app theme; the main screens hold the views their code looks up, typed as it casts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = OMMan.class)
public class ResourcesTest {

    /**
     * Package prefix shared by the AppCompat widget class names in SCREENS.
     */
    private static final String W = "androidx.appcompat.widget.";
    /** layout, then id=class pairs the screen's code looks up */
    private static final String[][] SCREENS = {
        {"activity_login", "etIn1=android.widget.EditText", "etIn2=android.widget.EditText", "btnLogin=android.widget.Button",
            "llSplash=android.widget.LinearLayout", "scroll_login=androidx.core.widget.NestedScrollView", "ivLoading=" + W + "AppCompatImageView"},
        {"activity_main", "toolbar=" + W + "Toolbar", "tabs=com.google.android.material.tabs.TabLayout",
            "viewpager=androidx.viewpager.widget.ViewPager", "appbar=com.google.android.material.appbar.AppBarLayout"},
        {"actionbar_main", "tvTitle=" + W + "AppCompatTextView", "ivMenu=" + W + "AppCompatImageView"},
        {"activity_chat", "drawer_layout=androidx.drawerlayout.widget.DrawerLayout", "lvChatList=android.widget.ListView",
            "etInputText=" + W + "AppCompatEditText", "tvSend=" + W + "AppCompatTextView", "llOut=android.widget.LinearLayout",
            "ibNoti=" + W + "AppCompatImageView", "toolbar=" + W + "Toolbar"},
        {"layout_chat_chat_recv", "llChatItem=android.widget.LinearLayout", "tvContents=" + W + "AppCompatTextView",
            "ivProfile=" + W + "AppCompatImageView", "llGap_Top=android.widget.LinearLayout"},
        {"layout_chat_file_sending", "tvPercent=" + W + "AppCompatTextView", "llStop=android.widget.LinearLayout", "ivReSend=" + W + "AppCompatImageView"},
        {"fragment_roomlist", "lvRoomList=android.widget.ListView", "etSearchText=" + W + "AppCompatEditText"},
        {"fragment_message", "lvMessageList=android.widget.ListView", "btnMessageReceive=" + W + "AppCompatButton",
            "iv_searchview_sort=" + W + "AppCompatImageView"},
        {"activity_message_send", "tvReceiveMember=" + W + "AppCompatTextView", "chkReserve=" + W + "AppCompatCheckBox",
            "pgPercent=android.widget.ProgressBar", "ibActionBold=" + W + "AppCompatImageButton", "etContents=android.webkit.WebView"},
        {"layout_setting_menu_onoff", "llListItem=android.widget.LinearLayout", "switch1=" + W + "SwitchCompat"},
        {"layout_org_list_group", "tvGroup=android.widget.TextView", "ivExpand=android.widget.ImageView"},
    };

    /**
     * The AppTheme wrapper makes themed attributes in the layouts resolve the way they do in the
     * app.
     */
    private final Context context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme);

    private View inflate(String layout) {
        Resources res = context.getResources();
        // The layout is resolved by name at runtime, so file names from disk can be used directly.
        // With a null root and no attach, each layout inflates standalone.
        return LayoutInflater.from(context).inflate(res.getIdentifier(layout, "layout", context.getPackageName()), null, false);
    }

    @Test
    public void everyLayoutInflatesAndScreensHoldTheirViews() throws Exception {
        List<String> failures = new ArrayList<>();
        String[] files = new File("src/main/res/layout").list();
        // File.list gives no fixed order, so sorting keeps the failure report stable between runs.
        Arrays.sort(files);
        for (String file : files) {
            // The file name without ".xml" is the layout's resource name.
            String layout = file.replace(".xml", "");
            try {
                View root = inflate(layout);
                // data-binding layouts: the root carries the tag the binding mapper checks
                if (root.getTag() instanceof String && ((String) root.getTag()).startsWith("layout/"))
                    assertEquals("layout/" + layout + "_0", root.getTag());
            } catch (Throwable e) {
                // Catching Throwable records inflate exceptions, missing-class errors and tag
                // assertion failures alike, so every bad layout is listed instead of stopping at
                // the first.
                failures.add(layout + ": " + e);
            }
        }
        for (String[] screen : SCREENS) {
            View root;
            try {
                root = inflate(screen[0]);
            } catch (Throwable e) {
                // A layout that failed to inflate is skipped here.
                continue; // already reported above
            }
            for (String pair : Arrays.copyOfRange(screen, 1, screen.length)) {
                // Splits each pair into p[0], the id's resource name, and p[1], the fully
                // qualified class name.
                String[] p = pair.split("=");
                View v = root.findViewById(context.getResources().getIdentifier(p[0], "id", context.getPackageName()));
                // isInstance accepts subclasses, matching what a cast allows: an AppCompatTextView
                // passes a TextView check. An unknown class name makes Class.forName throw,
                // failing the test outside the failures list.
                if (v == null || !Class.forName(p[1]).isInstance(v))
                    failures.add(screen[0] + ": " + p[0] + " is " + (v == null ? "missing" : v.getClass().getName()) + ", code casts " + p[1]);
            }
        }
        // All failures are reported together, one per line.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void numberedStringIdsNameTheirResources() throws Exception {
        Resources res = context.getResources();
        for (Field f : AppStrings.class.getFields()) {
            // Each public AppStrings field must be named after a string resource and hold exactly
            // the id that name resolves to.
            assertEquals(f.getName(), res.getIdentifier(f.getName(), "string", context.getPackageName()), f.getInt(null));
            // Each of those strings must also have non-empty text.
            assertTrue(f.getName(), res.getString(f.getInt(null)).length() > 0);
        }
        // Formatting with two arguments and finding the first one in the result shows the string's
        // placeholders accept them.
        assertTrue(res.getString(R.string.FileList_Download_Message, "a.txt", "3 KB").contains("a.txt"));
    }
}
