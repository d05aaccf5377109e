/*
 * Shows one organization level as a tree list of member and group rows, each tap going through
 * OrgTreeClickListener to the OnItemClickListener. Member rows show a profile photo, a presence
 * icon, and name, rank and role text read from OrganizationCache and MessengerDatabase. Group rows
 * show their name and a fold icon, drawn highlighted and unfolded when their view key equals
 * selectedId. After enableCheckMode, presence icons are no longer set and stateImage instead marks
 * members in selectedIds and groups holding any of them.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding2.OrgLeftDrawerBinding;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.model.view.OrganizationViewRelation;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

import java.util.ArrayList;
import com.pelvomex.officemessenger.projectlib.TextUtil;

class OrgTreeAdapter extends RecyclerView.Adapter<OrgTreeAdapter.OrgTreeViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(OrganizationItem item, int position);
    }

    /**
     * OrgTreeClickListener reads this with the raw adapter position; there is no header row, so
     * positions and indexes match.
     */
    ArrayList<OrganizationItem> items;
    /**
     * View key of the group drawn highlighted and unfolded; -1 until setSelectedId is called.
     */
    private long selectedId = -1;
    /**
     * Member keys as strings; read only in check mode, where it must not be null.
     */
    private ArrayList<String> selectedIds;
    private int level = 0;
    OnItemClickListener listener = null;
    /**
     * Once true, bind skips the presence icons and uses stateImage for selection instead.
     */
    private boolean checkMode = false;

    OrgTreeAdapter(ArrayList<OrganizationItem> items, ArrayList<String> selectedIds) {
        this.items = items;
        this.selectedIds = selectedIds;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull OrgTreeAdapter.OrgTreeViewHolder holder, final int position) {
        if (this.items != null) {
            holder.bind(this.items.get(position));
        }
    }

    @NonNull
    @Override
    public OrgTreeAdapter.OrgTreeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        OrgLeftDrawerBinding binding = OrgLeftDrawerBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new OrgTreeViewHolder(binding);
    }

    /**
     * Calls no notify method, so the highlight moves only on the next bind.
     */
    void setSelectedId(long id) {
        this.selectedId = id;
    }

    void setLevel(int level) {
        this.level = level;
    }

    public void setListener(OrgTreeAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only switches check mode on; nothing in this class switches it off.
     */
    void enableCheckMode() {
        this.checkMode = true;
    }

    public class OrgTreeViewHolder extends RecyclerView.ViewHolder {
        OrgLeftDrawerBinding binding;

        OrgTreeViewHolder(OrgLeftDrawerBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.binding.rootLayout.setOnClickListener(new OrgTreeClickListener(this, OrgTreeAdapter.this));
        }

        private void bind(OrganizationItem item) {
            // Reset first because a recycled holder may still carry the selected group's white
            // background.
            binding.rootLayout.setBackgroundColor(Color.TRANSPARENT);

            OrganizationViewRelation relation = item.getRelation();
            if (relation != null) {
                // 맴버
                long memberKey = relation.getMemberKey();
                OrganizationMember member = OrganizationCache.getMember(memberKey);

                // The fold icon is cleared for members, since only group rows show one.
                binding.dotImage.setImageResource(0);
                binding.profileView.setImageResource(R.drawable.main_bg_photo_default);
                binding.profileView.setVisibility(View.VISIBLE);
                if (member.isProfile()) {
                    TextUtil.loadMemberProfileThumbnail(binding.profileView, memberKey, member.getThumbnailUrl());
                }

                // In check mode this block is skipped, so groupImage and profileLogoutView are not
                // set for members.
                if (!checkMode) {
                    String state = member.getState();
                    // States other than the four named ones fall through to the last branch, which
                    // shows the logout icon and overlay.
                    if ("PC".equals(state)) {
                        binding.groupImage.setVisibility(View.GONE);
                        binding.profileLogoutView.setVisibility(View.GONE);
                    } else if ("Mobile".equals(state)) {
                        binding.groupImage.setVisibility(View.VISIBLE);
                        binding.groupImage.setImageResource(R.drawable.main_icon_p_mo);
                        binding.profileLogoutView.setVisibility(View.GONE);
                    } else if ("LeftSeat".equals(state)) {
                        binding.groupImage.setVisibility(View.VISIBLE);
                        binding.groupImage.setImageResource(R.drawable.main_icon_p_seat);
                        binding.profileLogoutView.setVisibility(View.GONE);
                    } else if ("Push".equals(state)) {
                        binding.groupImage.setVisibility(View.VISIBLE);
                        binding.groupImage.setImageResource(R.drawable.main_icon_p_mo);
                        if (!member.isProfile()) {
                            binding.profileLogoutView.setVisibility(View.VISIBLE);
                            binding.profileLogoutView.setImageResource(R.drawable.main_bg_photo_default);
                        } else {
                            binding.profileLogoutView.setVisibility(View.VISIBLE);
                            binding.profileLogoutView.setImageResource(R.drawable.main_bg_logout_photo);
                        }
                    } else { // LogOut
                        binding.groupImage.setVisibility(View.VISIBLE);
                        binding.groupImage.setImageResource(R.drawable.main_icon_p_logout);
                        if (!member.isProfile()) {
                            binding.profileLogoutView.setVisibility(View.VISIBLE);
                            binding.profileLogoutView.setImageResource(R.drawable.main_bg_photo_default);
                        } else {
                            binding.profileLogoutView.setVisibility(View.VISIBLE);
                            binding.profileLogoutView.setImageResource(R.drawable.main_bg_logout_photo);
                        }
                    }
                }

                String nameText = member.getDisplayName();
                String rankText = "";
                String roleText = "";
                // Keys always come from the relation here; view type 0 builds rank and role, 1
                // rank only, 2 role only, and other values leave both labels empty.
                if (SessionState.getMemberViewType() == 0) { // 직위 + 직책
                    long rankKey = MessengerDatabase.getRankKeyByRelation(item.getRelation().getRelationKey());
                    long roleKey = MessengerDatabase.getRoleKeyByRelation(item.getRelation().getRelationKey());

                    String rank = OrganizationCache.getRankName(rankKey);
                    if (!rank.isEmpty()) rankText = " / " + rank;

                    String role = OrganizationCache.getRoleName(roleKey);
                    // Without a rank name the role takes the rank slot: role "Lead" alone gives "
                    // / Lead"; with rank "Manager" it gives " / Manager" and "[Lead]".
                    if (!role.isEmpty()) {
                        if (rankText.isEmpty()) {
                            rankText = " / " + role;
                        } else {
                            roleText = "[" + role + "]";
                        }
                    }
                } else if (SessionState.getMemberViewType() == 1) { // 직위
                    long rankKey = MessengerDatabase.getRankKeyByRelation(item.getRelation().getRelationKey());

                    String rank = OrganizationCache.getRankName(rankKey);
                    if (!rank.isEmpty()) rankText = " / " + rank;
                } else if (SessionState.getMemberViewType() == 2) { // 직책
                    long roleKey = MessengerDatabase.getRoleKeyByRelation(item.getRelation().getRelationKey());

                    String role = OrganizationCache.getRoleName(roleKey);
                    if (!role.isEmpty()) rankText = " / " + role;
                }

                binding.nameText.setText(nameText);
                binding.rankText.setText(rankText);
                binding.roleText.setText(roleText);

                // The mark shows when this member's key, as a string, is in selectedIds.
                if (checkMode) {
                    if (selectedIds.contains(String.valueOf(item.getRelation().getMemberKey())))
                        binding.stateImage.setVisibility(View.VISIBLE);
                    else
                        binding.stateImage.setVisibility(View.GONE);
                }
            } else {
                // 그룹
                binding.nameText.setText(OrgTreeUtils.getItemName(OrgTreeAdapter.this.level, item));
                binding.profileView.setImageResource(0);
                binding.profileView.setVisibility(View.GONE);
                binding.rankText.setText("");
                binding.roleText.setText("");
                if (!checkMode) {
                    binding.groupImage.setVisibility(View.GONE);
                    binding.profileLogoutView.setVisibility(View.GONE);
                }

                // The selected group gets a white background and the unfold icon; every other
                // group shows the fold icon.
                if (selectedId == item.getGroup().getViewKey()) {
                    binding.rootLayout.setBackgroundColor(OMMan.getAppContext().getResources().getColor(android.R.color.white));
                    binding.dotImage.setImageDrawable(AppCompatResources.getDrawable(OMMan.getAppContext(),
                            R.drawable.btn_org_unfold));
                } else {
                    binding.dotImage.setImageDrawable(AppCompatResources.getDrawable(OMMan.getAppContext(),
                            R.drawable.btn_org_fold));
                }

                // A group is marked as soon as any one selected id belongs to it, not only when
                // all do; the loop stops at the first match.
                if (checkMode) {
                    binding.stateImage.setVisibility(View.GONE);

                    for (final String id : selectedIds) {
                        if (item.getGroup().getItems().contains(id)) {
                            binding.stateImage.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }
        }
    }
}
