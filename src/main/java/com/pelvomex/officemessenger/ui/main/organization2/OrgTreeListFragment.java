/*
 * Shows the organization as an expandable list whose first group is the user's own row, followed
 * by the departments of the selected organization. reload fills groups and childGroups in matching
 * order, so the members of groups.get(g) are always at childGroups.get(g), and then tells the
 * adapter the data changed. While the view exists, ActionEvent, DataChangedEvent and
 * GroupChangedEvent subscribers only send a message to a handler on the main looper. That handler
 * either rebuilds the tree or just redraws the rows, so list work stays on the UI thread.
 */
package com.pelvomex.officemessenger.ui.main.organization2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.ActionEvent;
import com.pelvomex.officemessenger.projectlib.event.DataChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.GroupChangedEvent;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;
import com.pelvomex.officemessenger.ui.main.search.SearchFragment;
import com.pelvomex.officemessenger.ui.memberprofile.ActivityMemberProfile;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * Organization tab in the expandable-list style: the user's own row on top, then every department
 * with its members, and the member search above. Tapping a member opens the profile.
 */
public class OrgTreeListFragment extends OrgTreeFragment implements ExpandableListView.OnChildClickListener {

    /**
     * 100 rebuilds the tree for the selected organization, 101 redraws the rows.
     */
    private final TreeHandler handler = new TreeHandler(Looper.getMainLooper());

    /**
     * Bound to the main looper because the subscribers can run on whatever thread posts the event,
     * while groups, childGroups and the adapter are touched from the UI.
     */
    class TreeHandler extends Handler {

        TreeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 100) {
                // The selected index is read when the message is handled, not when the event
                // arrived, so a queued rebuild always uses the current selection.
                reload(OrganizationCache.getSelectedIndex());
            } else if (msg.what == 101) {
                // Events are registered only in onViewCreated, after onCreateView has set adapter,
                // so it is non-null here.
                adapter.notifyDataSetChanged();
            }
        }
    }

    public static OrgTreeListFragment newInstance() {
        return new OrgTreeListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_org_expendable_list, container, false);

        // No lists and no listener: the search opens the profile of the member tapped.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_search_view, SearchFragment.newInstance(null, null, false));
        transaction.commit();

        // bindListView sets listView, so it must run before the footer, empty view and listener
        // are attached below.
        bindListView(rootView);
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_line, null));
        listView.setEmptyView(rootView.findViewById(R.id.vEmptySearch));
        listView.setOnChildClickListener(this);

        // reload refills these same groups and childGroups list objects instead of replacing them,
        // and then notifies the adapter.
        adapter = new OrgExpandableListAdapter(getActivity(), groups, childGroups, null, false);
        listView.setAdapter(adapter);
        // The first build happens here, before onViewCreated registers for events.
        reload(OrganizationCache.getSelectedIndex());
        return rootView;
    }

    /**
     * Both lists are cleared together to keep group and child indices paired. Example: the root
     * has departments A (with A1 under it) and B. Then groups becomes [me, A, A1, B] and
     * childGroups becomes [[me], members of A, members of A1, members of B].
     */
    private void reload(int level) {
        groups.clear();
        childGroups.clear();

        // The user's own row: a blank group holding one "my info" child.
        OrganizationItem myGroup = new OrganizationItem();
        myGroup.setMemberKey(SessionState.getMemberKey());
        myGroup.setExpanded(true);
        groups.add(myGroup);
        OrganizationItem myInfo = new OrganizationItem();
        myInfo.setMemberKey(SessionState.getMemberKey());
        ArrayList<OrganizationItem> myRow = new ArrayList<>();
        myRow.add(myInfo);
        childGroups.add(myRow);

        loadLevel(level);
        adapter.setViewMode(level);
        adapter.notifyDataSetChanged();
        // Posted instead of run inline, so it runs on a later main-thread turn, after this rebuild
        // and the notification.
        handler.post(new RefreshRunnable(this));
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        OrganizationItem item = adapter.getChild(groupPosition, childPosition);
        Intent intent = new Intent(getActivity(), ActivityMemberProfile.class);
        // The self row's child carries only a member key and has no relation set in reload. Every
        // department child has a relation, so the key is taken from that relation.
        intent.putExtra("MemberKey", item.isMyInfo() ? item.getMemberKey() : item.getRelation().getMemberKey());
        // Request code 10, as on the drawer-style organization tab.
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, 10);
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The check keeps a recreated view from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so events stop once the view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    // Organization switch or reload: rebuild the tree for the selected organization.
    @Subscribe
    public void onEventBackgroundThread(ActionEvent event) {
        handler.sendEmptyMessage(100);
    }

    @Subscribe
    public void onEventBackgroundThread(DataChangedEvent event) {
        // Data and group changes keep the tree's shape and only redraw the rows.
        handler.sendEmptyMessage(101);
    }

    @Subscribe
    public void onEventBackgroundThread(GroupChangedEvent event) {
        handler.sendEmptyMessage(101);
    }
}
