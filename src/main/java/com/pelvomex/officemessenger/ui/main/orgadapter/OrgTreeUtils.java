package com.pelvomex.officemessenger.ui.main.orgadapter;

import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRecord;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewGroup;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewRelation;
import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

import java.util.ArrayList;

/**
 * Static helpers that build tree rows from the per-level maps in OrganizationCache. Every lookup
 * in one call uses the same level.
 */
public class OrgTreeUtils {
    /**
     * Call this only for group items, because it reads item.getGroup(). The label comes from
     * getGroupMap, looked up by the group's view key.
     */
    public static String getItemName(int level, OrganizationItem item) {
        return getDeptName(level, item.getGroup().getViewKey());
    }

    /**
     * Member keys come back as strings: first the direct relations under key, then, depth first,
     * those of every nested group. Duplicates are kept. getChildGroupMap must have no cycles, or this
     * recursion never ends.
     */
    public static ArrayList<String> getChildIds(int level, long key) {
        ArrayList<String> itemIds = new ArrayList<>();

        /* 멤버 */
        if (OrganizationCache.getRelationMap(level).containsKey(key)) {
            final ArrayList<OrganizationViewRelation> relations =
                    OrganizationCache.getRelationMap(level).get(key);
            if (relations != null) {
                for (final OrganizationViewRelation relation : relations) {
                    itemIds.add(String.valueOf(relation.getMemberKey()));
                }
            }
        }

        /* 하위 그룹 : 재귀적으로 멤버 id 를 모은다. */
        if (OrganizationCache.getChildGroupMap(level).containsKey(key)) {
            final ArrayList<OrganizationViewGroup> groups =
                    OrganizationCache.getChildGroupMap(level).get(key);
            if (groups != null) {
                for (final OrganizationViewGroup group : groups) {
                    itemIds.addAll(getChildIds(level, group.getViewKey()));
                }
            }
        }

        return itemIds;
    }

    /**
     * Members come before subgroups. Each subgroup carries the flattened ids of its whole subtree,
     * so adapters can work out its check state without walking the tree.
     */
    public static ArrayList<OrganizationItem> getChildItems(int level, long key) {
        ArrayList<OrganizationItem> viewItems = new ArrayList<>();

        /* 멤버 */
        if (OrganizationCache.getRelationMap(level).containsKey(key)) {
            final ArrayList<OrganizationViewRelation> relations =
                    OrganizationCache.getRelationMap(level).get(key);
            if (relations != null) {
                for (final OrganizationViewRelation relation : relations) {
                    OrganizationItem item = new OrganizationItem();
                    item.setRelation(relation);
                    viewItems.add(item);
                }
            }
        }

        /* 하위 그룹 : 그룹에 속한 멤버 id 를 함께 담는다. */
        if (OrganizationCache.getChildGroupMap(level).containsKey(key)) {
            final ArrayList<OrganizationViewGroup> groups =
                    OrganizationCache.getChildGroupMap(level).get(key);
            if (groups != null) {
                for (final OrganizationViewGroup group : groups) {
                    OrganizationItem item = new OrganizationItem();
                    // The id list is stored on the group object itself, not on the new item.
                    group.setItems(getChildIds(level, group.getViewKey()));
                    item.setGroup(group);
                    viewItems.add(item);
                }
            }
        }

        return viewItems;
    }

    /**
     * Returns "" rather than null when the key is absent or maps to null.
     */
    public static String getDeptName(int level, long key) {
        if (OrganizationCache.getGroupMap(level).containsKey(key)) {
            final OrganizationRecord member = OrganizationCache.getGroupMap(level).get(key);
            if (member != null) return member.getName();
        }
        return "";
    }
}
