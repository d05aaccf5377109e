/*
 * Shows the organization tree for choosing members. It reads the selected and hidden key lists
 * from its arguments and puts a search fragment that shares those lists and the selection listener
 * above the tree. It then loads the tree and wires group and child taps to the click listeners,
 * which read this fragment's adapter, lists and listener. setListener has to run before the view
 * is created, because onCreateView hands the current listener to the search fragment.
 */
package com.pelvomex.officemessenger.ui.selectMember.tree;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import app.draft.ShareMode;

import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.search.SearchFragment;
import com.pelvomex.officemessenger.ui.main.organization2.OrgExpandableListAdapter;
import com.pelvomex.officemessenger.ui.main.organization2.OrgTreeFragment;
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberListener;

import java.util.ArrayList;

public class MemberTreeFragment extends OrgTreeFragment {
    private static String logTag = MemberTreeFragment.class.getSimpleName() + "   ::::   ";
    SelectMemberListener listener;

    private View rootView =null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without arguments, the selected and hidden lists keep whatever values they already hold
        // from the parent class.
        if (getArguments() != null) {
            selectedMembers = getArguments().getStringArrayList(ShareMode.ARR_STR_SELECT_MEMBER.toString());
            hiddenMembers = getArguments().getStringArrayList(ShareMode.ARR_STR_HIDDEN_MEMBER.toString());
        }

        rootView = inflater.inflate(R.layout.fragment_org_expendable_list, container, false);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // The search fragment gets the same list objects as the tree, plus the listener as it
        // stands at this moment.
        SearchFragment fragment = SearchFragment.newInstance(selectedMembers, hiddenMembers, false);
        fragment.setSelectMemberListener(listener);
        transaction.replace(R.id.fragment_search_view, fragment);
        transaction.commit();

        bindListView(rootView);

        // Builds the groups for the view mode currently chosen in the organization cache, before
        // the adapter is attached below.
        reloadData(OrganizationCache.getSelectedIndex());

        listView = (ExpandableListView) rootView.findViewById(R.id.TreeView);
        listView.setDrawingCacheEnabled(false);
        listView.setScrollingCacheEnabled(false);
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_line, null));
        listView.setEmptyView(rootView.findViewById(R.id.vEmptySearch));
        listView.setOnGroupClickListener(new GroupClickListener(this));

        listView.setOnChildClickListener(new ChildClickListener(this));
        listView.setAdapter(adapter);

        // Expansion is per group state, so groups marked expanded are opened again after the
        // adapter is set.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).isExpanded()) {
                listView.expandGroup(i);
            }
        }

        return rootView;
    }

    /**
     * Null lists are left out of the bundle, so onCreateView then keeps the inherited values. The
     * share flag is always stored.
     */
    public static MemberTreeFragment newInstance(ArrayList<String> selectedMembers, ArrayList<String> hiddenMembers, boolean isShare) {
        MemberTreeFragment f = new MemberTreeFragment();

        Bundle bundle = new Bundle();
        if (selectedMembers != null)
            bundle.putStringArrayList(ShareMode.ARR_STR_SELECT_MEMBER.toString(), selectedMembers);
        if (hiddenMembers != null)
            bundle.putStringArrayList(ShareMode.ARR_STR_HIDDEN_MEMBER.toString(), hiddenMembers);
        bundle.putBoolean(ShareMode.SHARE_MODE.toString(), isShare);

        f.setArguments(bundle);
        return f;
    }

    /**
     * Creates the group containers and the adapter only on first use, so later reloads reuse the
     * same objects the adapter already holds. It clears them, refills them through loadLevel for
     * the given mode, notifies the adapter, rebinds it and re-expands flagged groups.
     */
    private void reloadData(int nViewMode) {

        if (groups == null)
            groups = new ArrayList<>();
        if (childGroups == null)
            childGroups = new ArrayList<>();

        if (adapter == null) {
            adapter = new OrgExpandableListAdapter(getActivity(), groups,
                    childGroups, selectedMembers, false);
        }

        if (groups != null) {
            groups.clear();
        }
        if (childGroups != null) {
            childGroups.clear();
        }

        // Must run after the clears, or the new level would be added on top of the old rows.
        loadLevel(nViewMode);

        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);

        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).isExpanded()) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Rebuilds the data first and then tells the adapter which view mode to render with.
     */
    public void refresh(int nViewMode) {
        reloadData(nViewMode);
        adapter.setViewMode(nViewMode);
    }

    /**
     * The key is not used: any member change redraws the whole adapter, and the two methods below
     * do the same.
     */
    public void notifyMemberChanged(String memberKey) {
        adapter.notifyDataSetChanged();
    }

    public void notifyMemberRemoved(String memberKey) {
        adapter.notifyDataSetChanged();
    }

    public void notifyMembersChanged(ArrayList<String> memberKeys) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Read later by onCreateView and by both click listeners, which call addMember and
     * removeMember on it.
     */
    public void setListener(SelectMemberListener listener) {
        this.listener = listener;
    }
}
