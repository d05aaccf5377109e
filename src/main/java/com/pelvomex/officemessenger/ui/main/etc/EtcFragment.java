/*
 * Shows the adapter's header, menu buttons and links in a grid and keeps that grid current.
 * onCreateView builds the view once and reuses it on later calls. It loads the links, creates the
 * adapter (which fills the menu list), then sets up the grid. Event callbacks, registered from
 * onViewCreated until onDestroyView, post messages to a main-thread handler. That handler
 * recomputes the column count, reloads the links and toggles the logo that shows when there are no
 * links.
 */
package com.pelvomex.officemessenger.ui.main.etc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.event.ListUpdateEvent;
import com.pelvomex.officemessenger.projectlib.event.BadgeRefreshEvent;
import com.pelvomex.officemessenger.projectlib.event.DataChangedEvent;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMenuItem;
import com.pelvomex.officemessenger.solution.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class EtcFragment extends Fragment  {

    private RecyclerView recyclerView;

    /**
     * Both lists are owned here and handed to the adapter, which mutates them. They are final, so
     * the shared references never change.
     */
    private final ArrayList<OrganizationMenuItem> menuItems = new ArrayList<>();
    private final ArrayList<OrganizationMenuItem> links = new ArrayList<>();

    private View rootView = null;
    /**
     * Package-private so that HeaderSpanSizeLookup can read it to look up view types.
     */
    EtcAdapter adapter = null;
    private LinearLayout logoLayout;

    /**
     * Bound to the main looper, so the UI updates run on the main thread whichever thread posted
     * the message.
     */
    private final UpdateHandler handler = new UpdateHandler(Looper.getMainLooper());

    class UpdateHandler extends Handler {
        UpdateHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what is not checked, so every message, whatever its number, triggers the same
            // full refresh.
            applySpanCount(menuItems.size() > 2 ? 3 : 2);
            // Only the links are reloaded from the database; the menu list keeps the buttons built
            // when the adapter was created.
            adapter.reloadLinks();
            adapter.notifyDataSetChanged();
            updateLogoVisibility();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A later call returns the same root view after a redraw, so the lists and the adapter are
        // never built twice.
        if (rootView != null && adapter != null) {
            adapter.notifyDataSetChanged();
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_etc, container, false);
        recyclerView = rootView.findViewById(R.id.lvLinkList);
        logoLayout = rootView.findViewById(R.id.liLogo);

        // The links go in before the adapter is created so that the first layout already includes
        // them.
        links.addAll(MessengerDatabase.getLinks());
        adapter = new EtcAdapter(getActivity(), menuItems, links);
        recyclerView.setAdapter(adapter);
        // This must follow the adapter's creation: menuItems stays empty until the EtcAdapter
        // constructor runs buildMenu, and the span lookup reads the adapter field. For example, 2
        // items give 2 columns and 3 or more give 3.
        applySpanCount(menuItems.size() > 2 ? 3 : 2);
        updateLogoVisibility();
        return rootView;
    }

    @Subscribe
    public void onEventBackgroundThread(BadgeRefreshEvent event) {
        // These callbacks only post a message; the handler does all the UI work on the main
        // thread.
        handler.sendEmptyMessage(11);
    }

    @Subscribe
    public void onEventBackgroundThread(DataChangedEvent event) {
        handler.sendEmptyMessage(500);
    }

    @Subscribe
    public void onEventBackgroundThread(ListUpdateEvent event) {
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Checked first so that a repeated onViewCreated never registers the same subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public static EtcFragment newInstance() {
        return new EtcFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on return lets the header and the notice icon pick up state that changed while
        // the fragment was paused.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void applySpanCount(int spanCount) {
        // Replaces the layout manager on each call, pairing the new column count with a lookup
        // that gives full-width rows that same count.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(this, spanCount));
        recyclerView.setLayoutManager(layoutManager);
    }

    private void updateLogoVisibility() {
        // The logo shows only when there are no links.
        logoLayout.setVisibility(links.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
