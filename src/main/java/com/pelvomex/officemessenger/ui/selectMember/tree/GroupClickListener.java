/*
 * Selects or deselects in one step every visible member under a tapped group and under the groups
 * listed right after it that descend from it. The first loop collects the members and checks
 * whether all are already selected. The second loop then removes them all or adds only the missing
 * ones through the fragment's listener. The adapter is redrawn last.
 */
package com.pelvomex.officemessenger.ui.selectMember.tree;

import android.view.View;
import android.widget.ExpandableListView;

import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final MemberTreeFragment fragment;

    GroupClickListener(MemberTreeFragment treeFragment){
        fragment = treeFragment;

    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
        // treePath holds view keys of groups already walked. A later group is counted as nested
        // only while its member key is in this set.
        Set<Long> treePath = new HashSet<>();
        List<OrganizationItem> childList = new ArrayList<>();
        boolean containsAll = true;
        int i;
        // Walk the clicked group and every following group nested under it
        for(i = groupPosition; i < fragment.adapter.getGroupCount(); i++){
            // Example: A at the tapped position adds view key 10. B with member key 10 is walked.
            // C with member key 99 is not in the set, so the loop stops there.
            if(i > groupPosition && !treePath.contains(fragment.adapter.getGroup(i).getGroup().getMemberKey())){
                break;
            }
            else{
                treePath.add(fragment.adapter.getGroup(i).getGroup().getViewKey());
                for(int o = 0; o < fragment.adapter.getChildrenCount(i); o++){
                    OrganizationItem item = fragment.adapter.getChild(i, o);
                    if(!fragment.hiddenMembers.contains(String.valueOf(item.getRelation().getMemberKey()))) {
                        childList.add(item);
                        // Hidden members are skipped entirely. If no visible member is found,
                        // containsAll stays true, the second loop runs zero times and only the
                        // redraw happens.
                        containsAll = containsAll && fragment.selectedMembers.contains(String.valueOf(item.getRelation().getMemberKey()));
                    }
                }
            }
        }

        for(i = 0; i < childList.size(); i++){
            // Members that are partly selected are completed rather than cleared. Only a group
            // whose visible members are all selected is emptied.
            if(!containsAll){
                if(!fragment.selectedMembers.contains(String.valueOf(childList.get(i).getRelation().getMemberKey()))){
                    // The second argument is true only for the call made at the last list
                    // position.
                    fragment.listener.addMember(String.valueOf(childList.get(i).getRelation().getMemberKey()), i == childList.size() - 1);
                }
            }
            else{
                fragment.listener.removeMember(String.valueOf(childList.get(i).getRelation().getMemberKey()));
            }
        }

        fragment.adapter.notifyDataSetChanged();
        // Returning true consumes the click, so the list's default expand or collapse of the group
        // does not happen on tap.
        return true;
    }
}
