/*
 * Stores a small organization in the database, then checks the expandable tree built from it and
 * the member search built from the same rows. setUp writes groups, members and assignments and
 * then reloads the organization cache. The test walks the fragment's groups and childGroups lists
 * in step, index by index. tearDown closes every opened database.
 */
package com.pelvomex.officemessenger.ui.main.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.draft.SearchType;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.state.OrganizationAssignment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRecord;
import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;
import com.pelvomex.officemessenger.ui.main.organization2.OrgTreeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The organization as stored: the expandable tree lists each department before the ones under it
 * (the picker's group tap relies on it), and the member search covers every assignment but the
 * hidden members.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrgTreeSearchTest {

    @Before
    public void setUp() {
        // Puts the test application into OMMan's static context before the database is opened, so
        // code that reads that context gets a real application.
        ReflectionHelpers.setStaticField(OMMan.class, "appContext", RuntimeEnvironment.getApplication());
        assertTrue(MessengerDatabase.open(RuntimeEnvironment.getApplication(), 1, 100));
        // Four groups: 10 has 0 as its second argument and acts as the root, 20 and 30 hang under
        // 10, and 40 hangs under 20. A depth-first listing is therefore 10, 20, 40, 30.
        MessengerDatabase.saveGroups(new ArrayList<>(Arrays.asList(group(10, 0, 1, "Company"), group(20, 10, 1, "Sales"),
                group(30, 10, 2, "Development"), group(40, 20, 1, "Sales Team A"))));
        MessengerDatabase.saveMembers(new ArrayList<>(Arrays.asList(member(100, "kim", "Kim"), member(101, "lee", "Lee"), member(102, "park", "Park"))));
        // Four assignments over three members. Member 100 sits in both group 20 and group 40,
        // which is why the search later yields more contacts than there are members.
        MessengerDatabase.saveRelations(new ArrayList<>(Arrays.asList(relation(1, 20, 100, 1), relation(2, 30, 101, 1),
                relation(3, 40, 102, 1), relation(4, 40, 100, 2))));
        // The cache is reloaded only after all three saves, so it is built from the complete
        // stored data.
        OrganizationCache.reload();
    }

    @After
    public void tearDown() {
        MessengerDatabase.closeAll();
    }

    private static OrganizationRecord group(long key, long parent, int position, String name) {
        OrganizationRecord g = new OrganizationRecord();
        g.setKey(key);
        g.setSortOrder(parent);
        g.setLevel(position);
        g.setName(name);
        g.setDescription("");
        return g;
    }

    private static OrganizationMember member(long key, String id, String name) {
        OrganizationMember m = new OrganizationMember();
        m.setMemberKey(key);
        m.setMemberId(id);
        m.setMemberName(name);
        return m;
    }

    private static OrganizationAssignment relation(long relationKey, long groupKey, long memberKey, int position) {
        OrganizationAssignment a = new OrganizationAssignment();
        a.setMemberKey(relationKey);
        a.setRankKey(groupKey);
        a.roleKey = memberKey;
        a.setPosition(position);
        return a;
    }

    /**
     * Exposes loadLevel(0) to the test, so the tree can be filled straight from the root level
     * without a host activity.
     */
    static class Tree extends OrgTreeFragment {
        void load() {
            loadLevel(0);
        }
    }

    @Test
    public void treeIsDepthFirstAndSearchSkipsHiddenMembers() {
        Tree tree = new Tree();
        tree.load();
        StringBuilder order = new StringBuilder();
        for (int g = 0; g < tree.groups.size(); g++) {
            order.append(tree.groups.get(g).getGroup().getViewKey()).append(':');
            for (OrganizationItem child : tree.childGroups.get(g)) order.append(child.getRelation().getMemberKey()).append(',');
            order.append(' ');
        }
        // Each group's view key, a colon, then the member keys of its children. Group 40 lists 102
        // (position 1) before 100 (position 2). Group 30 comes last even though it was saved
        // before 40, because 40 follows its parent 20.
        assertEquals("10: 20:100, 40:102,100, 30:101, ", order.toString());

        // "101" is passed as the hidden list. Of the four assignments only Lee's is dropped,
        // leaving 3 contacts: Kim twice and Park once.
        ArrayList<Contact> contacts = SearchFragment.loadContacts(0, new ArrayList<>(Arrays.asList("101")));
        assertEquals(3, contacts.size());
        ContactAdapter adapter = new ContactAdapter(null, contacts, null);
        adapter.setSearchType(SearchType.DEPARTMENT);
        ContactFilter filter = new ContactFilter(adapter);
        filter.publishResults("team a", filter.performFiltering("team a"));
        // "team a" matches, ignoring case, the "Sales Team A" department of both assignments in
        // group 40: Park's and Kim's second one.
        assertEquals(2, adapter.filteredItems.size());
        adapter.setSearchType(SearchType.NAME);
        filter = new ContactFilter(adapter);
        filter.publishResults("lee", filter.performFiltering("lee"));
        // Lee is in none of the returned contacts, so a name search for her finds nothing even
        // though she is stored.
        assertEquals(0, adapter.filteredItems.size());
    }
}
