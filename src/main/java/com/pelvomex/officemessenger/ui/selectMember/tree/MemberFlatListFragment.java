/*
 * Provides the drawer-style member picker on top of OrganizationDrawerFragment. Selection changes
 * reported through the SelectionListener callbacks are passed on to the SelectMemberListener given
 * by setListener. That listener must be set before any of these callbacks fire, because they call
 * it without a null check. selectInAll, deselectInAll and setAllSelected push a change into every
 * entry of the inherited stack, so every level agrees on the selection. The stack callback is
 * installed before the superclass builds its view.
 */
package com.pelvomex.officemessenger.ui.selectMember.tree;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvomex.officemessenger.projectlib.ActionListener;
import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;
import com.pelvomex.officemessenger.ui.main.orgadapter.OrganizationDrawerFragment;
import com.pelvomex.officemessenger.ui.main.orgadapter.SelectionListener;
import com.pelvomex.officemessenger.ui.memberprofile.ActivityMemberProfile;
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberListener;

import java.util.ArrayList;

public class MemberFlatListFragment extends OrganizationDrawerFragment implements SelectionListener, ActionListener {

    private SelectMemberListener listener;

    /**
     * The lists and share flag go to the constructor and are not stored as arguments.
     */
    public static MemberFlatListFragment newInstance(ArrayList<String> selected, ArrayList<String> hidden, boolean share){
        return new MemberFlatListFragment(selected, hidden, share);
    }

    /** For the fragment manager, which rebuilds the fragment without arguments after a restore. */
    public MemberFlatListFragment(){
        super(null, null, false);
    }

    public MemberFlatListFragment(ArrayList<String> selected, ArrayList<String> hidden, boolean share){
        super(selected, hidden, share);

    }

    @Override
    public SelectMemberListener createSelector(){
        return listener;
    }

    public void selectInAll(String item){
        // Each stack entry is updated, not only the top one, so returning to a lower level shows
        // the same selection.
        for(int i = 0; i < stack.size(); i++)
            stack.get(i).addSelected(item);
    }

    public void deselectInAll(String item){
        for(int i = 0; i < stack.size(); i++){
            stack.get(i).removeSelected(item);
        }
    }

    public void selectGroup(int index){
        populate(Boolean.valueOf(true), index);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before super.onCreateView, so the callback is in place while the superclass builds
        // its view.
        setStackCallback(new MemberListChangeListener(this));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onIdAdded(String id) {
        listener.addMember(id, true);
    }

    public void setListener(SelectMemberListener selectMemberListener) {
        this.listener = selectMemberListener;
    }

    @Override
    public void onIdRemoved(String id) {
        listener.removeMember(id);
    }

    @Override
    public void onIdsReplaced(ArrayList<String> ids) {
        // The whole selection is replaced, not merged.
        listener.setSelectedMembers(ids);
    }

    public void setAllSelected(ArrayList<String> selected){
        for(int i = 0; i < stack.size(); i++){
            stack.get(i).setSelected(selected);
        }
    }

    @Override
    public void onItemOpen(final OrganizationItem item){
        Intent intent = new Intent(getActivity(), ActivityMemberProfile.class);
        // Opens the profile of the tapped relation's member with request code 10, as the other
        // organization screens do.
        intent.putExtra("MemberKey", item.getRelation().getMemberKey());
        if(getActivity() != null) {
            getActivity().startActivityForResult(intent, 10);
        }
    }

    @Override
    public void invoke() {
        // Called through ActionListener; it pops the top level of the stack.
        popStack(true);
    }
}
