/*
 * Member organization drawer with no selector. It reacts to event-bus events by rebuilding or
 * refreshing the level stack. Each subscriber posts a message to a Handler on the main looper: 100
 * repopulates from level zero, 101 and 102 refresh the adapters of the top level. Registration
 * happens in onViewCreated and ends in onDestroyView, which also drops pending messages, so
 * handler work only runs while a view exists. Tapping a member opens ActivityMemberProfile through
 * the host activity.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.event.ActionEvent;
import com.pelvomex.officemessenger.projectlib.event.DataChangedEvent;
import com.pelvomex.officemessenger.projectlib.event.GroupChangedEvent;
import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;
import com.pelvomex.officemessenger.ui.memberprofile.ActivityMemberProfile;
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberListener;

import de.greenrobot.event.EventBus;

import org.greenrobot.eventbus.Subscribe;

public class MemberOrganizationFragment extends OrganizationDrawerFragment implements ItemActionListener {

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread the event
     * arrived on.
     */
    private OrganizationHandler mHandler = new OrganizationHandler(Looper.getMainLooper());

    class OrganizationHandler extends Handler {

        OrganizationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages 101 and 102 do the same work and do nothing while the stack is empty. Only
            // the top level is refreshed, not the levels under it.
            if (msg.what == 100) {
                // Rebuilds from level zero with the current selected index.
                populate(true, OrganizationCache.getSelectedIndex());
            } else if (msg.what == 101) {
                if (stack.size() > 0) {
                    stack.get(stack.size() - 1).notifyAdapters();
                }
            } else if (msg.what == 102) {
                if (stack.size() > 0) {
                    stack.get(stack.size() - 1).notifyAdapters();
                }
            }
        }
    }


    public static MemberOrganizationFragment newInstance(boolean isCheck) {
        MemberOrganizationFragment fragment = new MemberOrganizationFragment();
        Bundle args = new Bundle();
        args.putBoolean("isCheck", isCheck);
        fragment.setArguments(args);
        return fragment;
    }

    public MemberOrganizationFragment() {
        // The super call leaves both id lists empty, and then both are set to null. Null is what
        // later reaches SearchFragment.newInstance and each level's loadData.
        super(null, null, false);
        this.excludeIds = null;
        this.includeIds = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before super.onCreateView, whose populate call pushes the first levels. The
        // callback is what gives those levels this fragment as their listener.
        setStackCallback(new StackListCallback(this));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The check avoids a second registration when the view is created again without an
        // unregister between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Rebuilds posted by events before the unregistration would run without a view.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public SelectMemberListener createSelector() {
        // No selector, so the search fragment is given null through setSelectMemberListener.
        return null;
    }

    @Subscribe
    public void onEventBackgroundThread(ActionEvent event) {
        android.os.Message msg = mHandler.obtainMessage();
        msg.what = 100;
        // Every ActionEvent triggers a full rebuild. The event code only decides msg.obj, 2100 or
        // 0.
        if (event.getCode() == 2100) {
            msg.obj = 2100;
        } else {
            msg.obj = 0;
        }
        mHandler.sendMessage(msg);
    }

    @Subscribe
    public void onEventBackgroundThread(DataChangedEvent onDataChangedEvent) {
        mHandler.sendEmptyMessage(101);
    }

    @Override
    public void onOpen(OrganizationItem item) {

        Intent intent = new Intent(getActivity(), ActivityMemberProfile.class);

        // The profile is opened through the activity with request code 10, so its result goes to
        // the activity and not to this fragment.
        intent.putExtra("MemberKey", item.getRelation().getMemberKey());

        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, 10);
        }
    }

    @Subscribe
    public void onEventBackgroundThread(GroupChangedEvent onGroupChangedEvent) {
        mHandler.sendEmptyMessage(102);
    }

}
