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
    private static final Object lock = new Object();

    private static final ArrayList<OrganizationViewItem> organizations = new ArrayList<>();
    private static final ArrayList<HashMap<Long, ArrayList<OrganizationViewGroup>>> messageMaps = new ArrayList<>();
    private static final ArrayList<HashMap<Long, ArrayList<OrganizationViewRelation>>> fileMaps = new ArrayList<>();
    private static final ArrayList<HashMap<Long, OrganizationRecord>> memberMaps = new ArrayList<>();
    private static HashMap<Long, OrganizationMember> members = new HashMap<>();
    private static HashMap<Long, OrganizationAssignment> mainRelations = new HashMap<>();
    private static HashMap<Long, OrganizationRank> ranks = new HashMap<>();
    private static HashMap<Long, OrganizationLabel> roles = new HashMap<>();
    private static int visibleCount = 0;

    public static HashMap<Long, OrganizationRecord> getMemberMap(final int idx)
    {
        synchronized (lock)
        {
            if (memberMaps.size() > idx) return memberMaps.get(idx);
            return new HashMap<>();
        }
    }

    public static int getVisibleCount()
    {
        synchronized (lock)
        {
            return visibleCount;
        }
    }

    public static boolean isLoaded()
    {
        synchronized (lock)
        {
            return !(visibleCount == 0);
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
            ranks.clear();
            roles.clear();
            mainRelations.clear();
            memberMaps.clear();
            organizations.clear();
            messageMaps.clear();
            fileMaps.clear();

            ranks = MessengerDatabase.getRankMap();
            roles = MessengerDatabase.getRoles();
            mainRelations = MessengerDatabase.getAssignments();
            memberMaps.add(MessengerDatabase.getGroups());
            messageMaps.add(MessengerDatabase.getGroupTree());
            fileMaps.add(MessengerDatabase.getRelationMap());

            final OrganizationViewItem organizationViewItem = new OrganizationViewItem();

            organizationViewItem.setName(OMMan.getAppContext().getString(R.string.Organization_Title));
            organizationViewItem.setKey(MessengerDatabase.getInofficeMemberCount().intValue());
            organizations.add(organizationViewItem);

            final ArrayList<OrganizationKeyInfo> myLists = MessengerDatabase.getMyLists();

            for (int nIndex = 0; nIndex < myLists.size(); nIndex++)
            {
                final OrganizationKeyInfo myList = myLists.get(nIndex);
                memberMaps.add(MessengerDatabase.loadMyListGroups(myList.getKey()));
                messageMaps.add(MessengerDatabase.getGroupsByMyList(myList.getKey()));
                fileMaps.add(MessengerDatabase.getMyListRelations(myList.getKey()));

                final OrganizationViewItem item = new OrganizationViewItem();
                item.setName(myList.getName());
                item.setKey(MessengerDatabase.getMyListMemberCount(myList.getKey()));
                item.setSortKey(myList.getKey());

                organizations.add(item);
            }

            final int orgIndex = MessengerDatabase.getOrgIndex();
            visibleCount = myLists.size() < orgIndex ? myLists.size() : orgIndex;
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

    public static HashMap<Long, ArrayList<OrganizationViewGroup>> getMessageMap(final int index)
    {
        synchronized (lock)
        {
            if (messageMaps.size() > index) return messageMaps.get(index);
            return new HashMap<>();
        }
    }

    public static OrganizationMember getMember(final long key)
    {
        synchronized (lock)
        {
            if (members.containsKey(key)) return members.get(key);

            reloadMembers();
            return MessengerDatabase.getMember(key);
        }
    }

    public static HashMap<Long, ArrayList<OrganizationViewRelation>> getFileMap(final int index)
    {
        synchronized (lock)
        {
            if (fileMaps.size() > index) return fileMaps.get(index);
            return new HashMap<>();
        }
    }

    public static String getMemberName(final long key)
    {
        synchronized (lock)
        {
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

    public static void setVisibleCount(final int value)
    {
        synchronized (lock)
        {
            visibleCount = value;
        }
    }
}
