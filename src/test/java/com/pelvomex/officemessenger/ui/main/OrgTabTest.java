/*
 * Robolectric tests of the organisation tab, in its drawer style and in its expandable-list style.
 * Rows are read straight from the view tree: shown collects the visible TextViews with a given id,
 * and texts joins their text, each followed by '|', so the order and count of the rows can be
 * compared as a single string. right and rightRow find the newest drawer level's right-hand list
 * and a row in it by name. Member presence is changed on the server through OrgRequests.
 * MainScreenTest uses rightNames as well.
 */
package com.pelvomex.officemessenger.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.draft.MenuType;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.DataChangedEvent;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.memberprofile.ActivityMemberProfile;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import messengerserver.OrgRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The organisation tab in both styles: browsing, presence and the member label, search, a member's profile. */
@RunWith(RobolectricTestRunner.class)
public class OrgTabTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** The visible TextViews with this id under the view (and visible parents), in layout order. */
    public static List<TextView> shown(View v, int id, List<TextView> out) {
        // Anything not VISIBLE, whether INVISIBLE or GONE, is skipped together with its whole
        // subtree, so a child counts only if all its parents are shown.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v.getId() == id && v instanceof TextView) out.add((TextView) v);
        // Children are visited in index order, depth-first, so matching views come out in the
        // order they appear in the layout.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    public static String texts(View v, int id) {
        StringBuilder sb = new StringBuilder();
        // Every text gets a trailing '|'. For example, one row gives "Alice Kim|", and no match
        // gives an empty string.
        for (TextView t : shown(v, id, new ArrayList<>())) sb.append(t.getText()).append('|');
        return sb.toString();
    }

    /** The top level of the drawer: its right-hand list. */
    public static RecyclerView right(ActivityMain main) {
        // fl_org holds one child per level opened, and the last child is the level on top.
        ViewGroup levels = main.findViewById(R.id.fl_org);
        return levels.getChildAt(levels.getChildCount() - 1).findViewById(R.id.lv_org_right);
    }

    static String rightNames(ActivityMain main) {
        return texts(right(main), R.id.tvName);
    }

    private static View rightRow(ActivityMain main, String name) {
        RecyclerView list = right(main);
        // A row matches only if exactly one visible tvName is found in it and that name is equal
        // to the given one.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i), R.id.tvName).equals(name + "|")) return list.getChildAt(i);
        throw new AssertionError("no row " + name + " in " + rightNames(main));
    }

    private static int icon(View row, int id) {
        ImageView v = row.findViewById(id);
        // Returns the resource the icon's drawable was created from, or 0 when the icon is hidden,
        // which lets a missing dot be checked as 0.
        return v.getVisibility() == View.VISIBLE ? shadowOf(v.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn: the rows' heights
    public void drawerBrowsingPresenceLabelsSearchAndProfile() {
        ActivityMain main = h.login("alice", "alice123");
        assertEquals("Management|Development|Sales|", texts(main.findViewById(R.id.fl_org), R.id.nameText));
        for (TextView t : shown(main.findViewById(R.id.fl_org), R.id.nameText, new ArrayList<>())) // group names whole
            assertTrue(t.getText().toString(), t.getLayout().getLineCount() == 1 && t.getLayout().getEllipsisCount(0) == 0);
        RecyclerView bar = main.findViewById(R.id.rv_organization_name); // the breadcrumb's text has the height it needs, inside its bar
        TextView crumb = bar.getChildAt(0).findViewById(R.id.tv_name);
        // Builds the text's needed box, which is the top and bottom compound padding plus the
        // layout's height. It then moves this box into the bar's coordinates and checks that it
        // fits inside both the bar and the crumb.
        Rect r = new Rect(0, 0, crumb.getWidth(), crumb.getCompoundPaddingTop() + crumb.getLayout().getHeight() + crumb.getCompoundPaddingBottom());
        bar.offsetDescendantRectToMyCoords(crumb, r);
        assertTrue(r.toShortString(), r.top >= 0 && r.bottom <= bar.getHeight() && r.height() <= crumb.getHeight());
        assertEquals("Alice Kim|", rightNames(main));
        // 72 dp is converted to pixels with the display density.
        assertTrue(rightRow(main, "Alice Kim").getHeight() <= 72 * main.getResources().getDisplayMetrics().density); // photo beside two lines

        // a department on the left, then a sub-department on the right: one more level and breadcrumb each
        RecyclerView left = main.findViewById(R.id.fl_org).findViewById(R.id.lv_org_left);
        // Tapping the second department on the left lists its two members and its sub-department.
        left.getChildAt(1).performClick();
        h.pump();
        assertEquals("Bob Lee|Carol Park|Mobile Team|", rightNames(main));
        rightRow(main, "Mobile Team").performClick();
        h.pump();
        assertEquals("Erin Yoon|", rightNames(main));
        // After two steps down, the breadcrumb holds three entries.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.rv_organization_name)).getAdapter().getItemCount()); // breadcrumb
        // Calls the swipe callback directly instead of performing a gesture, and expects the view
        // to go back one level.
        new MainTouchCallback(main).invoke(); // swipe right: back one level
        h.pump();
        assertEquals("Bob Lee|Carol Park|Mobile Team|", rightNames(main));

        // presence as the server pushes it, and the label the member view setting chooses
        OrgRequests.setMemberState(h.server, 102, "LeftSeat");
        // LeftSeat on the server shows the seat dot for Bob. Carol, with no state set, shows the
        // logout dot.
        assertTrue(h.waitFor(() -> icon(rightRow(main, "Bob Lee"), R.id.ivDot) == R.drawable.main_icon_p_seat, 5000));
        assertEquals(R.drawable.main_icon_p_logout, icon(rightRow(main, "Carol Park"), R.id.ivDot));
        OrgRequests.setMemberState(h.server, 103, "PC");
        // The PC state hides the dot, so icon returns 0.
        assertTrue(h.waitFor(() -> icon(rightRow(main, "Carol Park"), R.id.ivDot) == 0, 5000));
        // By default both labels show: rank " / Manager" and role "[Team Lead]".
        assertEquals(" / Manager|[Team Lead]|", texts(rightRow(main, "Bob Lee"), R.id.tvRank) + texts(rightRow(main, "Bob Lee"), R.id.tvRole));
        int[] type = {1, 2};
        String[] label = {" / Manager||", " / Team Lead||"};
        for (int i = 0; i < 2; i++) {
            // Type 1 shows only the rank, and type 2 shows the role's name in the rank field. In
            // both cases the role view stays visible but empty, which gives the second '|'. A
            // DataChangedEvent is posted to make the list rebind.
            SessionState.setMemberViewType(type[i]);
            EventBus.getDefault().post(new DataChangedEvent(0L));
            // The value is copied into its own variable because the lambda needs an effectively
            // final value.
            String want = label[i];
            assertTrue(want, h.waitFor(() -> want.equals(texts(rightRow(main, "Bob Lee"), R.id.tvRank) + texts(rightRow(main, "Bob Lee"), R.id.tvRole)), 3000));
        }

        // tapping a member opens the profile
        rightRow(main, "Bob Lee").performClick();
        h.pump();
        assertEquals(102, h.next(ActivityMemberProfile.class, 1000).getLongExtra("MemberKey", 0));

        // the member search over the organisation: Carol's two assignments, her Sales one by its department
        View search = main.findViewById(R.id.fragment_search_view);
        ((EditText) search.findViewById(R.id.edit_search)).setText("park");
        h.pump();
        // Carol is in two departments, so the search lists her twice.
        assertEquals("Carol Park|Carol Park|", texts(search, R.id.nicknameView));
        ((EditText) search.findViewById(R.id.edit_search)).setText("yoon");
        h.pump();
        View row = shown(search, R.id.nicknameView, new ArrayList<>()).get(0);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        h.pump();
        assertEquals(105, h.next(ActivityMemberProfile.class, 1000).getLongExtra("MemberKey", 0));
    }

    @Test
    public void expandableListStyle() {
        // The style is set before log-in so that the main screen builds the expandable tree.
        AppSettings.setOrganizationType(MenuType.EXPENDABLE_LIST);
        ActivityMain main = h.login("carol", "carol123");
        ExpandableListView tree = main.findViewById(R.id.TreeView);
        ExpandableListAdapter rows = tree.getExpandableListAdapter();
        StringBuilder shownTree = new StringBuilder();
        // Group 0 is left out here; Carol's own row is checked separately through tvMyName.
        for (int g = 1; g < rows.getGroupCount(); g++) {
            // Group and child views are built with no view to reuse, so each call inflates fresh
            // rows from the adapter.
            shownTree.append(texts(rows.getGroupView(g, true, null, tree), R.id.tvGroup));
            for (int c = 0; c < rows.getChildrenCount(g); c++) shownTree.append(texts(rows.getChildView(g, c, false, null, tree), R.id.tvName));
        }
        // Carol is listed both under Development and under Sales.
        assertEquals("Pelvomex|Management|Alice Kim|Development|Bob Lee|Carol Park|"
                + "Development > Mobile Team|Erin Yoon|Sales|Dave Choi|Carol Park|", shownTree.toString());
        assertTrue(h.waitFor(() -> texts(tree, R.id.tvMyName).equals("Carol Park|"), 3000)); // her own row on top

        // a member row opens the profile; the search finds by name here too
        tree.expandGroup(4);
        tree.setSelectedChild(4, 0, true);
        h.pump();
        // Turns group 4's first child into a position in the flat list, which performItemClick
        // needs.
        int erin = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 0));
        tree.performItemClick(null, erin, 0);
        h.pump();
        assertEquals(105, h.next(ActivityMemberProfile.class, 1000).getLongExtra("MemberKey", 0));
        View search = main.findViewById(R.id.fragment_search_view);
        ((EditText) search.findViewById(R.id.edit_search)).setText("lee");
        h.pump();
        // Searching for "lee" finds only Bob Lee.
        assertEquals("Bob Lee|", texts(search, R.id.nicknameView));
    }
}
