/*
 * Holds an in-memory copy of organization data read from MessengerDatabase, with every access
 * guarded by one lock. reload rebuilds four parallel lists that share the same indexing. Position
 * 0 is the whole organization, and positions 1 onward are the lists from getMyLists in that order,
 * each with its group map, child-group map and relation map. Members are loaded separately, by
 * reloadMembers or lazily by getMember. Ranks, roles and main relations are looked up by key and
 * give empty or default results on a miss.
 */
package com.pelvomex.officemessenger.projectlib;

import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewGroup;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewItem;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewRelation;
import com.pelvomex.officemessenger.projectlib.state.OrganizationAssignment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationKeyInfo;
import com.pelvomex.officemessenger.projectlib.state.OrganizationLabel;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRank;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRecord;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OrganizationCache
{
    /**
     * One monitor for every field, so no getter observes a reload halfway through.
     */
    private static final Object lock = new Object();

    /**
     * These four lists stay aligned by index: entry i of each describes the same organization
     * view.
     */
    private static final ArrayList<OrganizationViewItem> organizations = new ArrayList<>();
    private static final ArrayList<HashMap<Long, ArrayList<OrganizationViewGroup>>> childGroupMaps = new ArrayList<>();
    private static final ArrayList<HashMap<Long, ArrayList<OrganizationViewRelation>>> relationMaps = new ArrayList<>();
    private static final ArrayList<HashMap<Long, OrganizationRecord>> groupMaps = new ArrayList<>();
    private static HashMap<Long, OrganizationMember> members = new HashMap<>();
    private static HashMap<Long, OrganizationAssignment> mainRelations = new HashMap<>();
    private static HashMap<Long, OrganizationRank> ranks = new HashMap<>();
    private static HashMap<Long, OrganizationLabel> roles = new HashMap<>();
    /**
     * 0 selects the whole organization; values above 0 select a list.
     */
    private static int selectedIndex = 0;

    public static HashMap<Long, OrganizationRecord> getGroupMap(final int idx)
    {
        synchronized (lock)
        {
            // An index past the end gets a fresh empty map that is not stored; a negative index
            // passes this check, and get then throws.
            if (groupMaps.size() > idx) return groupMaps.get(idx);
            return new HashMap<>();
        }
    }

    public static int getSelectedIndex()
    {
        synchronized (lock)
        {
            return selectedIndex;
        }
    }

    public static boolean isMyListSelected()
    {
        synchronized (lock)
        {
            // True for any index other than 0.
            return !(selectedIndex == 0);
        }
    }

    public static OrganizationAssignment getMainRelation(final long key)
    {
        synchronized (lock)
        {
            OrganizationAssignment defaultModel;

            if (mainRelations.containsKey(key))
            {
                defaultModel = mainRelations.get(key);
            }
            else
            {
                // A missing key yields a new, unstored assignment whose role key is the requested
                // key, so a miss never returns null.
                defaultModel = new OrganizationAssignment();
                defaultModel.setRoleKey(key);
            }

            return defaultModel;
        }
    }

    public static void reload()
    {
        synchronized (lock)
        {
            // Members are not cleared here; they are refreshed only through reloadMembers or
            // getMember.
            ranks.clear();
            roles.clear();
            mainRelations.clear();
            groupMaps.clear();
            organizations.clear();
            childGroupMaps.clear();
            relationMaps.clear();

            ranks = MessengerDatabase.getRankMap();
            roles = MessengerDatabase.getRoles();
            mainRelations = MessengerDatabase.getAssignments();
            // Index 0 of each list is filled here for the whole organization.
            groupMaps.add(MessengerDatabase.getGroups());
            childGroupMaps.add(MessengerDatabase.getGroupTree());
            relationMaps.add(MessengerDatabase.getRelationMap());

            final OrganizationViewItem organizationViewItem = new OrganizationViewItem();

            organizationViewItem.setName(OMMan.getAppContext().getString(R.string.Organization_Title));
            // The view item's key holds the in-office member count.
            organizationViewItem.setKey(MessengerDatabase.getInofficeMemberCount().intValue());
            organizations.add(organizationViewItem);

            final ArrayList<OrganizationKeyInfo> myLists = MessengerDatabase.getMyLists();

            for (int nIndex = 0; nIndex < myLists.size(); nIndex++)
            {
                final OrganizationKeyInfo myList = myLists.get(nIndex);
                groupMaps.add(MessengerDatabase.loadMyListGroups(myList.getKey()));
                childGroupMaps.add(MessengerDatabase.getGroupsByMyList(myList.getKey()));
                relationMaps.add(MessengerDatabase.getMyListRelations(myList.getKey()));

                final OrganizationViewItem item = new OrganizationViewItem();
                item.setName(myList.getName());
                // For a list, the key holds its member count and the sort key holds the list's own
                // key.
                item.setKey(MessengerDatabase.getMyListMemberCount(myList.getKey()));
                item.setSortKey(myList.getKey());

                organizations.add(item);
            }

            final int orgIndex = MessengerDatabase.getOrgIndex();
            // The stored index is capped at the last list position, so with 2 lists a stored 5
            // becomes 2.
            selectedIndex = myLists.size() < orgIndex ? myLists.size() : orgIndex;
        }
    }

    public static boolean hasMember(final long key)
    {
        synchronized (lock)
        {
            return members.containsKey(key);
        }
    }

    public static OrganizationViewItem getOrganization(final int index)
    {
        synchronized (lock)
        {
            if (organizations.size() > index) return organizations.get(index);
            return null;
        }
    }

    public static HashMap<Long, ArrayList<OrganizationViewGroup>> getChildGroupMap(final int index)
    {
        synchronized (lock)
        {
            if (childGroupMaps.size() > index) return childGroupMaps.get(index);
            return new HashMap<>();
        }
    }

    public static OrganizationMember getMember(final long key)
    {
        synchronized (lock)
        {
            // On a miss the whole member map is reloaded, but the result comes from a direct
            // database lookup, not from the refreshed map.
            if (members.containsKey(key)) return members.get(key);

            reloadMembers();
            return MessengerDatabase.getMember(key);
        }
    }

    public static HashMap<Long, ArrayList<OrganizationViewRelation>> getRelationMap(final int index)
    {
        synchronized (lock)
        {
            if (relationMaps.size() > index) return relationMaps.get(index);
            return new HashMap<>();
        }
    }

    public static String getMemberName(final long key)
    {
        synchronized (lock)
        {
            // Unlike getMember, a miss returns "" without reloading.
            if (!members.containsKey(key)) return "";

            return members.get(key).getDisplayName();
        }
    }

    public static String getRankName(final long key)
    {
        synchronized (lock)
        {
            if (!ranks.containsKey(key)) return "";

            return ranks.get(key).getRankName();
        }
    }

    public static void reloadMembers()
    {
        synchronized (lock)
        {
            members.clear();
            members = MessengerDatabase.getAllMembers();
        }
    }

    public static int getOrganizationCount()
    {
        synchronized (lock)
        {
            return organizations.size();
        }
    }

    public static String getRoleName(final long key)
    {
        synchronized (lock)
        {
            if (!roles.containsKey(key)) return "";
            return roles.get(key).getName();
        }
    }

    public static void setSelectedIndex(final int value)
    {
        synchronized (lock)
        {
            selectedIndex = value;
        }
    }
}
