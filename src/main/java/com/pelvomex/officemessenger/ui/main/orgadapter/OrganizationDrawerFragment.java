/*
 * Base drawer that shows an organization tree as a stack of OrgDrawerView levels laid over each
 * other in stackContainer. Beside it is a horizontal breadcrumb list whose entries match the stack
 * index for index. createStackItem pushes a level and its breadcrumb together, and popStackTo
 * removes both above a given index, posting view removal to the main looper. populate builds the
 * first levels from the children of key -1 in OrganizationCache.getChildGroupMap. Breadcrumb taps
 * pop back through StackPopAction, and group taps replace the top level. rootView and recyclerView
 * are set in onCreateView, so populate and createStackItem need the view to exist.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.LogUtils;

import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewGroup;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewItem;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;
import com.pelvomex.officemessenger.ui.main.search.SearchFragment;
import com.pelvomex.officemessenger.ui.selectMember.SelectMemberListener;

import java.util.ArrayList;
import java.util.List;

public abstract class OrganizationDrawerFragment extends Fragment {

    private View rootView = null;
    /**
     * Looked up in populate. Levels are added to it by createStackItem and removed by
     * RemoveStackViewRunnable.
     */
    FrameLayout stackContainer = null;
    /**
     * Level i here matches breadcrumb i in the adapter; every push and pop changes both, so the
     * indices stay aligned.
     */
    protected ObservableArrayList<OrgDrawerView> stack = new ObservableArrayList<>();
    private ObservableList.OnListChangedCallback<ObservableList<OrgDrawerView>> stackCallback;
    /**
     * Read when the fragment object is built and replaced by every populate call; new levels use
     * the latest value.
     */
    int organizationType = OrganizationCache.getSelectedIndex();

    public boolean multiSelect;
    public ArrayList<String> excludeIds = new ArrayList<>();
    public ArrayList<String> includeIds = new ArrayList<>();
    private RecyclerView recyclerView;
    private OrgNameAdapter adapter;

    public OrganizationDrawerFragment(ArrayList<String> includeIds, ArrayList<String> excludeIds, boolean multiSelect) {
        if(includeIds != null) this.includeIds.addAll(includeIds);
        if(excludeIds != null) this.excludeIds.addAll(excludeIds);
        this.multiSelect = multiSelect;
    }

    /**
     * Registers the callback for stack changes, removing the one an earlier view of this fragment
     * registered, so callbacks do not pile up when the view is created again.
     */
    protected void setStackCallback(ObservableList.OnListChangedCallback<ObservableList<OrgDrawerView>> callback) {
        if (stackCallback != null) {
            stack.removeOnListChangedCallback(stackCallback);
        }
        stackCallback = callback;
        stack.addOnListChangedCallback(callback);
    }

    public void pushOrganizationItem(OrganizationItem item) {
        // Posted rather than run directly, so the level is built on the main thread even when
        // called from elsewhere.
        new Handler(Looper.getMainLooper()).post(new AddStackViewRunnable(this, item));

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_org_drawer, container, false);
        recyclerView = rootView.findViewById(R.id.rv_organization_name);

        // The search fragment is placed in this layout's search slot with the same id lists and
        // select flag as this drawer.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        SearchFragment searchFragment = SearchFragment.newInstance(includeIds, excludeIds, multiSelect);
        searchFragment.setSelectMemberListener(createSelector());
        fragmentTransaction.replace(R.id.fragment_search_view, searchFragment);
        fragmentTransaction.commit();

        // Keeps the levels already on the stack and adds the first levels on top of them.
        populate(false, organizationType);
        return rootView;
    }

    public abstract SelectMemberListener createSelector();

    /**
     * 조직도 그룹 클릭 시 호출 된다.
     */
    public void onGroupItemClick(OrganizationItem item) {
        if(!stack.isEmpty()) {
            // Tags hold the level's view key, boxed to Long by setTag in createStackItem. Tapping
            // the group that is already on top is ignored.
            if(item.getGroup().getViewKey() == ((Long) stack.get(stack.size() - 1).getTag()).longValue()) {
                LogUtils.logDebug("onClickGroupItem 중복 선택");
                return;
            }
        }
        String group = item.getGroup().toString();
        LogUtils.logDebug("onClickGroupItem :: " + group + ",, orgStack size :: " + stack.size() + "group TAG :: " + stack.get(stack.size() - 1).getTag());
        // The top level is removed and the tapped group takes its place: from [A, B], a tap on C
        // gives [A, C]. With a single level nothing is popped, so [A] becomes [A, C].
        popStack(false);
        createStackItem(organizationType, item.getGroup().getMemberKey(), item.getGroup().getViewKey());
    }

    /**
     * popAll with index -1 removes every level. The breadcrumb adapter is recreated on every call
     * and refilled from the levels still on the stack.
     */
    public void populate(Boolean popAll, int organizationType) {
        this.organizationType = organizationType;
        if (popAll)
            popStackTo(-1, false);

        this.adapter = new OrgNameAdapter(getActivity(), new StackPopAction(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        // The adapter is new, so breadcrumbs are rebuilt from the surviving levels to keep index
        // parity with the stack.
        for (OrgDrawerView level : stack) {
            addHistoryItem((Long) level.getTag());
        }
        // Must be found before createStackItem below, which adds views to it.
        stackContainer = rootView.findViewById(R.id.fl_org);

        ArrayList<OrganizationViewGroup> rootList = (ArrayList) OrganizationCache.getChildGroupMap(organizationType).get((long) -1); //조직도 최상위 노드 루트
        if (rootList != null && rootList.size() > 0) {
            // With root groups [A] and A's children [B, C], type 0 pushes only B, while a type
            // above 0 pushes A and then B. A missing or empty root list pushes nothing.
            if (organizationType > 0) {
                OrganizationViewGroup organizationViewGroup = rootList.get(0);
                createStackItem(organizationType, organizationViewGroup.getMemberKey(), rootList.get(0).getViewKey());
                List<OrganizationViewGroup> childList = (ArrayList) OrganizationCache.getChildGroupMap(organizationType).get(rootList.get(0).getViewKey());
                if (childList != null && childList.size() > 0) {
                    createStackItem(organizationType,childList.get(0).getMemberKey(), childList.get(0).getViewKey());
                }
            } else {
                List<OrganizationViewGroup> childList = (ArrayList) OrganizationCache.getChildGroupMap(organizationType).get(rootList.get(0).getViewKey());
                if (childList != null && childList.size() > 0) {
                    createStackItem(organizationType, childList.get(0).getMemberKey(), childList.get(0).getViewKey());
                }
            }
        }
    }

    /**
     * A breadcrumb is added for every level, with an empty name when no department name is
     * found, then the list scrolls to its end.
     */
    private void addHistoryItem(long memberKey) {
        // Callers pass a level's view key here, in the memberKey parameter.
        String orgName = OrgTreeUtils.getDeptName(organizationType, memberKey);
        if(orgName == null) orgName = "";
        OrganizationViewItem organizationViewItem = new OrganizationViewItem(orgName, memberKey);
        adapter.addItem(organizationViewItem);
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    //조직도 스택 생성
    OrgDrawerView createStackItem(int organizationType, long memberKey, long viewKey) {
        // MATCH_PARENT in a FrameLayout makes each new level cover the ones pushed before it.
        OrgDrawerView orgList = new OrgDrawerView(getContext());
        orgList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        orgList.loadData(organizationType, memberKey, viewKey, includeIds, excludeIds);
        orgList.setTag(viewKey);
        addHistoryItem(viewKey);
        // Adding to the observable stack fires its insert callbacks, so the level gets its
        // listener before it is put on screen.
        stack.add(orgList);
        stackContainer.addView(orgList);
        return orgList;
    }

    void popStackTo(int i, boolean animated) {
        // Works from the top down, so lower indices stay valid while removing. With four levels
        // and i = 1, levels 3 and 2 go; with i = -1 all go.
        for(int j = stack.size() - 1; j > i; j--) {
            View v = stack.get(j);
            if(v != null) {
                // Only the view removal waits for the main looper. The stack entry and breadcrumb
                // are removed at once.
                new Handler(Looper.getMainLooper()).post(new RemoveStackViewRunnable(this, animated, v));
                stack.remove(j);
                adapter.removeItem(j);
            }
        }
    }

    //마지막 계층 삭제
    public boolean popStack(boolean animated) {
        if(stack != null) {
            if(stack.size() <= 1) return false;
            // Pops exactly the top level. With three levels, target is 1, so only index 2 is
            // removed; the bottom level is never popped here.
            int target = this.stack.size() - 2;
            this.popStackTo(target, animated);
            return true;
        } else
            return false;
    }

}
