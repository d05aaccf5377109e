/*
 * Coordinates the header strip (MemberListFragment) with one picker, either the tree or the flat
 * list, chosen by AppSettings.getOrganizationType. Each child is registered in onAttachFragment
 * and reports through SelectMemberListener. addMember, removeMember and setSelectedMembers pass
 * each change to the other children, then call updateVisibility. updateVisibility shows the header
 * only when something is selected and reports selectedMembers to shareListener. The selected ids,
 * hidden ids and share flag arrive as arguments.
 */
package com.pelvomex.officemessenger.ui.selectMember;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.draft.MenuType;
import app.draft.ShareMode;

import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.selectMember.tree.MemberFlatListFragment;
import com.pelvomex.officemessenger.ui.selectMember.tree.MemberTreeFragment;
import com.pelvomex.officemessenger.ui.share.ShareCallback;

import java.util.ArrayList;

public class SelectMemberFragment extends Fragment implements SelectMemberListener {

    private ArrayList<String> hiddenMembers = new ArrayList<>();
    /**
     * Never changed by this fragment itself. The same list is handed to the header in
     * onCreateView, and the header adapter edits it in place, so updateVisibility's count follows
     * those edits.
     */
    private ArrayList<String> selectedMembers = new ArrayList<>();

    private boolean shareMode = false;
    private View headerView;
    private MemberListFragment headerFragment;
    /**
     * Only one of expandableFragment and listFragment is created in onCreateView, so each fan-out
     * method checks both for null.
     */
    private MemberTreeFragment expandableFragment;
    private MemberFlatListFragment listFragment;
    private ShareCallback shareListener;

    /**
     * Null lists become empty ones, so onCreateView always finds both keys.
     */
    public static SelectMemberFragment newInstance(ArrayList<String> members, ArrayList<String> hiddenMembers, boolean shareMode) {
        SelectMemberFragment fragment = new SelectMemberFragment();

        Bundle args = new Bundle();
        if (members == null) {
            members = new ArrayList<>();
        }
        args.putStringArrayList(ShareMode.ARR_STR_SELECT_MEMBER.toString(), members);

        if (hiddenMembers == null) {
            hiddenMembers = new ArrayList<>();
        }
        args.putStringArrayList(ShareMode.ARR_STR_HIDDEN_MEMBER.toString(), hiddenMembers);

        args.putBoolean(ShareMode.SHARE_MODE.toString(), shareMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes the id from the header, then deselects it in whichever picker exists.
     */
    @Override
    public void removeMember(String memberId) {
        if (headerFragment != null)
            headerFragment.removeMember(memberId);

        if (expandableFragment != null) {
            expandableFragment.notifyMemberRemoved(memberId);
        }

        if (listFragment != null) {
            listFragment.deselectInAll(memberId);
        }

        updateVisibility();
    }

    public void refresh() {
        if (headerFragment != null)
            headerFragment.clearMembers();

        updateVisibility();
    }

    /**
     * Registers this fragment as the listener of each child type as it attaches, so the children's
     * callbacks reach it.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof MemberTreeFragment) {
            ((MemberTreeFragment) fragment).setListener(this);
        }

        if (fragment instanceof MemberFlatListFragment) {
            ((MemberFlatListFragment) fragment).setListener(this);
        }

        if (fragment instanceof MemberListFragment) {
            ((MemberListFragment) fragment).setListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_selectmember, container, false);

        if (getArguments() != null) {
            selectedMembers = getArguments().getStringArrayList(ShareMode.ARR_STR_SELECT_MEMBER.toString());
            hiddenMembers = getArguments().getStringArrayList(ShareMode.ARR_STR_HIDDEN_MEMBER.toString());
            shareMode = getArguments().getBoolean(ShareMode.SHARE_MODE.toString(), false);
        }

        headerView = rootView.findViewById(R.id.select_header_container);
        headerFragment = MemberListFragment.newInstance(selectedMembers);

        // The header and the picker are committed in two separate transactions on the child
        // manager.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.select_header_container, headerFragment);
        transaction.commit();

        FragmentTransaction transaction1 = getChildFragmentManager().beginTransaction();
        if (AppSettings.getOrganizationType() == MenuType.EXPENDABLE_LIST) {
            // Both pickers get the same selected and hidden lists and the share flag.
            expandableFragment = MemberTreeFragment.newInstance(selectedMembers, this.hiddenMembers, shareMode);
            transaction1.replace(R.id.select_container, expandableFragment);
        } else {
            listFragment = MemberFlatListFragment.newInstance(selectedMembers, this.hiddenMembers, shareMode);
            transaction1.replace(R.id.select_container, listFragment);
        }
        transaction1.commit();
        return rootView;
    }

    public void updateVisibility() {
        // With zero selected the header is GONE. Otherwise it is VISIBLE.
        if (headerView != null)
            headerView.setVisibility(selectedMembers.size() > 0 ? View.VISIBLE : View.GONE);

        if (shareListener != null)
            shareListener.onSelectionChanged(selectedMembers);
    }

    /**
     * type is the organization index from the popup. The tree refreshes for it, while the flat
     * list selects that group.
     */
    public void setRoomType(int type) {
        if (expandableFragment != null)
            expandableFragment.refresh(type);

        if (listFragment != null) {
            listFragment.selectGroup(type);
        }
    }

    public void setShareListener(ShareCallback shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Adds the id to the header (skipped there if already present), then marks it in whichever
     * picker exists.
     */
    @Override
    public void addMember(String memberId, boolean scroll) {
        if (headerFragment != null)
            headerFragment.addMember(memberId, scroll);

        if (expandableFragment != null)
            expandableFragment.notifyMemberChanged(memberId);

        if (listFragment != null) {
            listFragment.selectInAll(memberId);
        }

        updateVisibility();
    }

    @Override
    public void setSelectedMembers(ArrayList<String> memberIds) {
        // Removes duplicates and keeps first occurrences. For example, ["5","3","5"] becomes
        // ["5","3"] before it reaches the children.
        ArrayList<String> members = new ArrayList<>();
        for (int i = 0; i < memberIds.size(); i++) {
            if (!members.contains(memberIds.get(i))) {
                members.add(memberIds.get(i));
            }
        }

        if (headerFragment != null)
            headerFragment.setMembers(members);

        if (expandableFragment != null)
            expandableFragment.notifyMembersChanged(members);

        if (listFragment != null) {
            listFragment.setAllSelected(members);
        }

        updateVisibility();
    }
}
