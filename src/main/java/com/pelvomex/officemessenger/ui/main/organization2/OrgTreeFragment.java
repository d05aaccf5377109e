package com.pelvomex.officemessenger.ui.main.organization2;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewGroup;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewRelation;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

import java.util.ArrayList;

/**
 * Organization tree shown as an expandable list: groups holds the departments in depth-first
 * order (a department is followed by the departments under it), childGroups.get(g) the members of
 * groups.get(g). Subclasses inflate the view and hand it to bindListView.
 */
public abstract class OrgTreeFragment extends Fragment {

    public ArrayList<String> hiddenMembers;
    public ArrayList<String> selectedMembers;
    public ExpandableListView listView;
    public OrgExpandableListAdapter adapter;
    public ArrayList<OrganizationItem> groups = new ArrayList<>();
    public ArrayList<ArrayList<OrganizationItem>> childGroups = new ArrayList<>();

    protected void bindListView(View rootView) {
        listView = (ExpandableListView) rootView.findViewById(R.id.TreeView);
    }

    /**
     * Appends the departments of organization level (0 the company, above 0 the user's lists) from
     * the root key -1 down, each one expanded.
     */
    protected void loadLevel(int level) {
        addGroups(level, -1L);
    }

    private void addGroups(int level, long parentKey) {
        ArrayList<OrganizationViewGroup> subGroups = OrganizationCache.getChildGroupMap(level).get(parentKey);
        if (subGroups == null) return;

        for (OrganizationViewGroup group : subGroups) {
            OrganizationItem groupItem = new OrganizationItem();
            groupItem.setGroup(group);
            groupItem.setExpanded(true);
            groups.add(groupItem);

            ArrayList<OrganizationItem> members = new ArrayList<>();
            ArrayList<OrganizationViewRelation> relations = OrganizationCache.getRelationMap(level).get(group.getViewKey());
            if (relations != null) {
                for (OrganizationViewRelation relation : relations) {
                    OrganizationItem memberItem = new OrganizationItem();
                    memberItem.setRelation(relation);
                    members.add(memberItem);
                }
            }
            childGroups.add(members);

            addGroups(level, group.getViewKey());
        }
    }

    /**
     * Expands every group whose item is marked expanded.
     */
    public void applyGroupStates() {
        if (listView == null) return;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).isExpanded()) {
                listView.expandGroup(i);
            }
        }
    }
}
