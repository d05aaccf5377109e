/*
 * Builds a two-pane organization drawer: loadData fetches child items for a left key and a right
 * key, strips excluded members, and wires a tree adapter and a member adapter to the two
 * RecyclerViews. Taps come back through LeftItemClickListener and RightItemListener, which read
 * the item lists and listener fields kept here. addSelected, removeSelected and setSelected edit
 * selectedIds and refresh both adapters. loadData must run before setListeners or any selection
 * call, because it creates the adapters and the id lists.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvomex.officemessenger.projectlib.ActionListener;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SwipeTouchListener;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

import java.util.ArrayList;

public class OrgDrawerView extends LinearLayout {
    private RecyclerView leftList;
    private RecyclerView rightList;

    private OrgTreeAdapter leftAdapter;

    MemberListAdapter rightAdapter;

    /**
     * Package-private so the click listeners can map adapter positions back to items; loadData
     * refills these lists in place.
     */
    ArrayList<OrganizationItem> leftItems = new ArrayList<>();
    ArrayList<OrganizationItem> rightItems = new ArrayList<>();

    ItemActionListener orgListener;
    /**
     * loadData sets these to a fresh list or to the caller's own list object, so edits made here
     * are visible to that caller.
     */
    ArrayList<String> excludedIds;
    ArrayList<String> selectedIds;
    SelectionListener selectionListener;
    ActionListener closeListener;

    /**
     * Field initializers run after the super constructor, so getContext() is already set; gestures
     * the listener fires reach closeListener through ActionForwarder.
     */
    private SwipeTouchListener gestureDetector = new SwipeTouchListener(getContext(), new ActionForwarder(this));

    public OrgDrawerView(Context context) {
        super(context);
        initViews();
    }

    public void setOnOrgListener(ItemActionListener orgListener) {
        this.orgListener = orgListener;
    }

    /**
     * Both adapters are created over the lists held here. The left item whose group view key
     * equals relationKey then supplies its member ids, minus excluded ids, as the right adapter's
     * full id set, which select-all uses. If no left item matches, setAllIds is not called.
     */
    private void setupAdapters(int mode, long relationKey) {
        leftAdapter = new OrgTreeAdapter(leftItems, selectedIds);
        leftList.setAdapter(leftAdapter);

        rightAdapter = new MemberListAdapter(getContext(), rightItems, selectedIds, excludedIds);
        rightList.setAdapter(rightAdapter);

        leftAdapter.setSelectedId(relationKey);
        leftAdapter.setLevel(mode);
        leftAdapter.notifyDataSetChanged();

        for (OrganizationItem item : leftItems) {
            if (item.getGroup() != null) {
                if (relationKey == item.getGroup().getViewKey()) {
                    ArrayList<String> allIds = new ArrayList<>(item.getGroup().getItems());
                    allIds.removeAll(excludedIds);
                    rightAdapter.setAllIds(allIds);
                    break;
                }
            }
        }
        rightAdapter.setLevel(mode);
        rightAdapter.notifyDataSetChanged();

        leftAdapter.setListener(new LeftItemClickListener(this));
        rightAdapter.setListener(new RightItemListener(this));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_org_drawer, this, false);
        addView(v);

        leftList = findViewById(R.id.lv_org_left);
        rightList = findViewById(R.id.lv_org_right);

        leftList.setOnTouchListener(gestureDetector);
        rightList.setOnTouchListener(gestureDetector);
        v.setOnTouchListener(gestureDetector);
        // This runs from the constructor, before this view has a parent, so getRootView() returns
        // this drawer itself.
        getRootView().setOnTouchListener(gestureDetector);
    }

    public void removeSelected(String id) {
        selectedIds.remove(String.valueOf(id));
        notifyAdapters();
    }

    public void loadData(int mode, long leftKey, long rightKey, ArrayList<String> checkedIds, ArrayList<String> lockedIds) {
        leftItems.clear();
        rightItems.clear();

        if (lockedIds == null) {
            excludedIds = new ArrayList<>();
        } else {
            excludedIds = lockedIds;
        }
        if (checkedIds == null) {
            selectedIds = new ArrayList<>();
        } else {
            selectedIds = checkedIds;
        }
        ArrayList<OrganizationItem> leftItemProperty = OrgTreeUtils.getChildItems(mode, leftKey);
        if (leftItemProperty != null) {
            // For each excluded id, at most one item is removed: the first one whose member key
            // equals that id. Group items without a relation are never removed. Excluded ids must
            // parse as a long, or Long.valueOf throws NumberFormatException.
            for (int i = 0; i < excludedIds.size(); i++) {
                for (int k = 0; k < leftItemProperty.size(); k++) {
                    if (leftItemProperty.get(k).getRelation() != null) {
                        // The Long is unboxed for == against a primitive long, so this compares
                        // numbers; for example "42" matches member key 42.
                        if (Long.valueOf(excludedIds.get(i)) == leftItemProperty.get(k).getRelation().getMemberKey()) {
                            leftItemProperty.remove(k);
                            break;
                        }
                    }
                }
            }
            leftItems.addAll(leftItemProperty);
        }

        ArrayList<OrganizationItem> rightItemProperty = OrgTreeUtils.getChildItems(mode, rightKey);
        if (rightItemProperty != null) {
            for (int i = 0; i < excludedIds.size(); i++) {
                for (int k = 0; k < rightItemProperty.size(); k++) {
                    if (rightItemProperty.get(k).getRelation() != null) {
                        if (Long.valueOf(excludedIds.get(i)) == rightItemProperty.get(k).getRelation().getMemberKey()) {
                            rightItemProperty.remove(k);
                            break;
                        }
                    }
                }
            }
            rightItems.addAll(rightItemProperty);
        }

        setupAdapters(mode, rightKey);

        // Hide left view
        if (leftKey == -1L && !OrganizationCache.isMyListSelected()) {
            leftList.setVisibility(View.GONE);
        }
    }

    /**
     * Switches both click listeners into selection mode. This must follow loadData, since the
     * adapters are null until it runs.
     */
    public void setListeners(SelectionListener selectionListener, ActionListener closeListener) {
        this.closeListener = closeListener;
        this.selectionListener = selectionListener;

        leftAdapter.enableCheckMode();
        rightAdapter.showAllSelect();
    }

    public void notifyAdapters() {
        if (leftAdapter != null) {
            leftAdapter.notifyDataSetChanged();
        }
        if (rightAdapter != null) {
            rightAdapter.notifyDataSetChanged();
        }
    }

    public void addSelected(String id) {
        selectedIds.add(String.valueOf(id));
        notifyAdapters();
    }

    /**
     * Clears and refills the existing list instead of replacing it, so the list object handed to
     * both adapters, and possibly owned by the caller, sees the change.
     */
    public void setSelected(ArrayList<String> ids) {
        selectedIds.clear();
        selectedIds.addAll(ids);
        notifyAdapters();
    }
}
