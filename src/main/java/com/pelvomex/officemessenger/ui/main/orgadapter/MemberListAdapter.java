/*
 * Shows the members and groups of one organization level as rows, optionally topped by an
 * all-select row, and marks which of them are in selectedIds. Both row kinds inflate the same
 * layout, and bind hides or shows its parts per kind; member rows build a name plus rank and role
 * text from OrganizationCache and MessengerDatabase. The header row exists only while showAllItem
 * is set and allIds is non-empty, and toItemPosition shifts adapter positions past it so getItem
 * and the click listeners read the matching entry of items. Taps reach the MemberListListener set
 * by setListener through the three click listener classes.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding2.OrgRightDrawerBinding;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.state.OrganizationAssignment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewRelation;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

import java.util.ArrayList;
import com.pelvomex.officemessenger.projectlib.TextUtil;

class MemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives taps forwarded by the click listener classes; the position arguments are indexes
     * into items, already shifted past the header.
     */
    public interface MemberListListener {
        void onItemSelect(OrganizationItem item);
        void onItemClick(OrganizationItem item, int position);
        void onItemCheck(OrganizationItem item, int position);
    }

    private Context context;
    /**
     * Checked member keys as strings; may be null, which leaves member and header rows unchecked
     * and does not set group rows' check image.
     */
    private ArrayList<String> selectedIds;
    /**
     * Ids left out when a group's checked state is counted; it must not be null once a group row
     * is bound, since ArrayList.removeAll rejects a null collection.
     */
    private ArrayList<String> excludedIds;
    /**
     * AllSelectClickListener reads this list directly; when the header shows, adapter positions
     * are one ahead of indexes here.
     */
    ArrayList<OrganizationItem> items;

    private final int typeAll = 0;
    private final int typeMember = 1;
    /**
     * The click listeners call this without a null check, so setListener must run before the first
     * tap.
     */
    MemberListListener listener = null;
    //전체선택 표시해주기 위해서
    boolean showAllItem = false;
    private int level = 0;
    /**
     * Ids the header row compares against selectedIds; the header shows only when this list is
     * non-empty.
     */
    private ArrayList<String> allIds = new ArrayList<>();

    MemberListAdapter(Context context, ArrayList<OrganizationItem> items, ArrayList<String> selectedIds,
                      ArrayList<String> excludedIds) {
        this.context = context;
        this.items = items;
        this.selectedIds = selectedIds;
        this.excludedIds = excludedIds;
    }

    /**
     * Takes an adapter position, not an index; the header's position maps to index -1, which
     * ArrayList.get rejects. A null items list yields a fresh empty item.
     */
    public OrganizationItem getItem(int position) {
        if (this.items != null) {
            return this.items.get(toItemPosition(position));
        } else {
            return new OrganizationItem();
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header when both conditions hold: 5 items with showAllItem set and
        // 3 ids in allIds give 6 rows.
        return this.items.size() + ((showAllItem & allIds.size() > 0) ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        return this.items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same condition as getItemCount and toItemPosition; all three must agree or rows
        // are bound to the wrong items.
        if (position == 0 && (showAllItem & allIds.size() > 0))
            return this.typeAll;
        else
            return this.typeMember;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AllSelectViewHolder) {
            ((AllSelectViewHolder) holder).bind();
        } else {
            if (this.items != null) {
                final OrganizationItem item = getItem(position);
                ((MemberViewHolder) holder).bind(item);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types use the same drawer layout; the holder's bind decides which of its parts
        // are visible.
        OrgRightDrawerBinding binding = OrgRightDrawerBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);

        if (viewType == typeAll)
            return new AllSelectViewHolder(binding);
        else
            return new MemberViewHolder(binding);
    }

    public int toItemPosition(int position) {
        // With the header shown, position 1 maps to index 0 and position 0 to -1; without it,
        // positions pass through unchanged.
        return position - ((showAllItem & allIds.size() > 0) ? 1 : 0);
    }

    class AllSelectViewHolder extends RecyclerView.ViewHolder {
        OrgRightDrawerBinding binding;

        AllSelectViewHolder(OrgRightDrawerBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.binding.llLine.setOnClickListener(new AllSelectClickListener(this, MemberListAdapter.this));
        }

        private void bind() {
            // Hides member and group parts a recycled holder may still show, keeping only the name
            // and the check image.
            binding.rlGroupUser.setVisibility(View.GONE);
            binding.tvRank.setVisibility(View.GONE);
            binding.tvRole.setVisibility(View.GONE);
            binding.vLine.setVisibility(View.GONE);
            binding.tvName.setVisibility(View.VISIBLE);

            binding.tvName.setText(String.format("     %s",
                    context.getResources().getString(R.string.All_Select)));
            binding.ivGroup.setVisibility(View.VISIBLE);
            // Checked only when every id in allIds is in selectedIds; a null selectedIds shows
            // unchecked.
            if (selectedIds != null && selectedIds.containsAll(allIds))
                binding.ivGroup.setImageResource(R.drawable.img_circle_small_checked);
            else
                binding.ivGroup.setImageResource(R.drawable.img_circle_small_unchecked);
        }
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        OrgRightDrawerBinding binding;

        MemberViewHolder(OrgRightDrawerBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The check icon always reports a check, while a tap on the row body depends on the
            // row kind and showAllItem.
            this.binding.ivGroup.setOnClickListener(new MemberCheckClickListener(this, MemberListAdapter.this));
            this.binding.llLine.setOnClickListener(new MemberItemClickListener(this, MemberListAdapter.this));
        }

        private void bind(OrganizationItem item) {
            // A row holding a relation is a member; otherwise it is treated as a group and
            // getGroup is read.
            OrganizationViewRelation relation = item.getRelation();

            if (relation != null) {
                //맴버
                long memberKey = relation.getMemberKey();
                OrganizationMember member = OrganizationCache.getMember(memberKey);

                // Holders are reused between member and group rows, so each branch resets the
                // views it uses before filling them.
                binding.ivProfile.setImageResource(0);
                binding.profileView.setImageResource(R.drawable.main_bg_photo_default);
                binding.profileView.setVisibility(View.VISIBLE);
                binding.ivState.setVisibility(View.GONE);

                binding.ivProfile.setVisibility(View.GONE);
                binding.flGroup.setVisibility(View.GONE);
                binding.flUser.setVisibility(View.VISIBLE);

                if (member.isProfile()) {
                    // Without a profile image the default photo set just above stays in place.
                    TextUtil.loadMemberProfileThumbnail(binding.profileView, memberKey, member.getThumbnailUrl());
                }

                // States other than the four named ones fall through to the last branch, which
                // shows the logout dot and overlay.
                String state = member.getState();
                if ("PC".equals(state)) {
                    binding.ivDot.setVisibility(View.GONE);
                    binding.profileLogoutView.setVisibility(View.GONE);
                } else if ("Mobile".equals(state)) {
                    binding.ivDot.setVisibility(View.VISIBLE);
                    binding.ivDot.setImageResource(R.drawable.main_icon_p_mo);
                    binding.profileLogoutView.setVisibility(View.GONE);
                } else if ("LeftSeat".equals(state)) {
                    binding.ivDot.setVisibility(View.VISIBLE);
                    binding.ivDot.setImageResource(R.drawable.main_icon_p_seat);
                    binding.profileLogoutView.setVisibility(View.GONE);
                } else if ("Push".equals(state)) {
                    binding.ivDot.setVisibility(View.VISIBLE);
                    binding.ivDot.setImageResource(R.drawable.main_icon_p_mo);
                    if (!member.isProfile()) {
                        binding.profileLogoutView.setVisibility(View.VISIBLE);
                        binding.profileLogoutView.setImageResource(R.drawable.main_bg_photo_default);
                    } else {
                        binding.profileLogoutView.setVisibility(View.VISIBLE);
                        binding.profileLogoutView.setImageResource(R.drawable.main_bg_logout_photo);
                    }
                } else { // LogOut
                    binding.ivDot.setVisibility(View.VISIBLE);
                    binding.ivDot.setImageResource(R.drawable.main_icon_p_logout);
                    if (!member.isProfile()) {
                        binding.profileLogoutView.setVisibility(View.VISIBLE);
                        binding.profileLogoutView.setImageResource(R.drawable.main_bg_photo_default);
                    } else {
                        binding.profileLogoutView.setVisibility(View.VISIBLE);
                        binding.profileLogoutView.setImageResource(R.drawable.main_bg_logout_photo);
                    }
                }

                String name = member.getDisplayName();
                String rank = "";
                String role = "";

                // View type 0 builds rank and role, 1 rank only, 2 role only; any other value
                // leaves both labels empty.
                if (SessionState.getMemberViewType() == 0) { // 직위 + 직책
                    long rankKey = 0;
                    long roleKey = 0;

                    // With the user's own list selected, keys come from the member's first
                    // assignment, its group key as rank and order key as role; otherwise from the
                    // relation. No assignments leaves both keys at 0.
                    if (OrganizationCache.isMyListSelected()) {
                        ArrayList<OrganizationAssignment> assignments =
                                MessengerDatabase.getRelationsByMember(relation.getMemberKey());

                        if (assignments.size() > 0) {
                            rankKey = assignments.get(0).getGroupKey();
                            roleKey = assignments.get(0).getOrderKey();
                        }
                    } else {
                        rankKey = MessengerDatabase.getRankKeyByRelation(relation.getRelationKey());
                        roleKey = MessengerDatabase.getRoleKeyByRelation(relation.getRelationKey());
                    }

                    // Without a rank name the role takes the rank slot: rank "Manager" with role
                    // "Lead" gives " / Manager" and "[Lead]", while role "Lead" alone gives " /
                    // Lead" and an empty tvRole.
                    String rankName = OrganizationCache.getRankName(rankKey);
                    rank = rankName.isEmpty() ? "" : " / " + rankName;

                    String roleName = OrganizationCache.getRoleName(roleKey);
                    if (!roleName.isEmpty()) {
                        if (rank.isEmpty()) {
                            rank = " / " + roleName;
                        } else {
                            role = "[" + roleName + "]";
                        }
                    }
                } else if (SessionState.getMemberViewType() == 1) { // 직위
                    long rankKey = 0;
                    if (OrganizationCache.isMyListSelected()) {
                        ArrayList<OrganizationAssignment> assignments =
                                MessengerDatabase.getRelationsByMember(relation.getMemberKey());

                        if (assignments.size() > 0) rankKey = assignments.get(0).getGroupKey();
                    } else {
                        rankKey = MessengerDatabase.getRankKeyByRelation(relation.getRelationKey());
                    }

                    String rankName = OrganizationCache.getRankName(rankKey);
                    rank = rankName.isEmpty() ? "" : " / " + rankName;
                } else if (SessionState.getMemberViewType() == 2) { // 직책
                    long roleKey = 0;
                    if (OrganizationCache.isMyListSelected()) {
                        ArrayList<OrganizationAssignment> assignments =
                                MessengerDatabase.getRelationsByMember(relation.getMemberKey());

                        if (assignments.size() > 0) roleKey = assignments.get(0).getOrderKey();
                    } else {
                        roleKey = MessengerDatabase.getRoleKeyByRelation(relation.getRelationKey());
                    }

                    String roleName = OrganizationCache.getRoleName(roleKey);
                    // In this mode the role name goes into tvRank and tvRole stays empty.
                    rank = roleName.isEmpty() ? "" : " / " + roleName;
                }

                binding.tvName.setText(name);
                binding.tvRank.setText(rank);
                binding.tvRole.setText(role);

                // The check icon is shown only while the all-select mode is on.
                binding.ivGroup.setVisibility(showAllItem ? View.VISIBLE : View.GONE);

                // Member keys are held as decimal strings, so the key is converted before the
                // lookup.
                if (selectedIds != null && selectedIds.contains(String.valueOf(memberKey)))
                    binding.ivGroup.setImageResource(R.drawable.img_circle_small_checked);
                else
                    binding.ivGroup.setImageResource(R.drawable.img_circle_small_unchecked);
            } else {
                //그룹
                binding.tvName.setText(OrgTreeUtils.getItemName(level, item));
                binding.tvRank.setText("");
                binding.tvRole.setText("");

                binding.profileView.setImageResource(0);
                binding.profileView.setVisibility(View.GONE);
                binding.ivDot.setVisibility(View.GONE);

                binding.flGroup.setVisibility(View.VISIBLE);
                binding.flUser.setVisibility(View.GONE);

                // A group with no member ids gets no check icon, even in all-select mode.
                binding.ivGroup.setVisibility(showAllItem && item.getGroup().getItems().size() > 0 ? View.VISIBLE : View.GONE);

                // Copies the group's ids so that removing excluded ids leaves the group's own list
                // as it was.
                ArrayList<String> tempIds = new ArrayList<>(item.getGroup().getItems());
                tempIds.removeAll(excludedIds);

                if (selectedIds != null) {
                    int count = 0;

                    for (final String id : tempIds) {
                        if (selectedIds.contains(id)) count++;
                    }

                    // Tri-state from the selected count: 4 ids with 1 excluded and 2 of the
                    // remaining 3 selected give the indeterminate image. An empty list counts 0
                    // and shows unchecked.
                    if (count == 0) {
                        binding.ivGroup.setImageResource(R.drawable.img_circle_small_unchecked);
                    } else if (count == tempIds.size()) {
                        binding.ivGroup.setImageResource(R.drawable.img_circle_small_checked);
                    } else {
                        binding.ivGroup.setImageResource(R.drawable.ic_mes_check_indeterminate);
                    }
                }

                binding.ivProfile.setImageResource(R.drawable.btn_org_fold);
                binding.ivProfile.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Calls no notify method, so the header row and check icons appear only when the list is next
     * rebound.
     */
    void showAllSelect() {
        showAllItem = true;
    }

    public void setListener(MemberListListener listener) {
        this.listener = listener;
    }

    void setLevel(int level) {
        this.level = level;
    }

    /**
     * Returns the live list, so a caller's changes alter the header's presence and checked state.
     */
    ArrayList<String> getAllIds() {
        return this.allIds;
    }

    /**
     * Copies the ids into the existing list rather than keeping a reference to the caller's list.
     */
    void setAllIds(ArrayList<String> ids) {
        this.allIds.clear();
        this.allIds.addAll(ids);
    }
}
