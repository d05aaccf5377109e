/*
 * Fills the profile header row from the signed-in member's cached organization data and opens the
 * profile editor when the profile area is tapped. bind looks up the member's main relation and
 * member record by the session's member key. It then sets the photo, the name, the rank and role
 * text, and a position line built from group records. The constructor binds once, and the adapter
 * calls bind again on every rebind.
 */
package com.pelvomex.officemessenger.ui.main.etc.holder;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import b.view.layout.databinding.HeaderBinding;

import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.state.OrganizationAssignment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRecord;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private HeaderBinding binding;
    /**
     * Package-private so that ProfileClickListener can start activities from it.
     */
    Activity activity;

    public HeaderViewHolder(Activity activity, HeaderBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        this.activity = activity;
        // The listener is attached once in the constructor; bind only updates the views.
        bindListeners();
        bind();
    }

    private void bindListeners() {
        binding.profileLayout.setOnClickListener(new ProfileClickListener(this));
    }

    public void bind() {
        String rankName = "";
        String positionName = "";
        String pnInfo = "";
        String empName = "";
        String roleName = "";

        // This value is the key for all of the main relation, member and profile lookups below.
        long memberKey = SessionState.getMemberKey();

        OrganizationAssignment user = OrganizationCache.getMainRelation(memberKey);

        OrganizationMember member = OrganizationCache.getMember(memberKey);

        if (member.isProfile()) {
            TextUtil.loadMemberProfileThumbnail(binding.profileImage, memberKey, member.getThumbnailUrl());
        } else {
            binding.profileImage.setImageResource(R.drawable.main_bg_photo_default);
        }

        // positionName stays empty unless the main relation's rank key is found in group map 0.
        if (OrganizationCache.getGroupMap(0).containsKey(user.getRankKey())) {
            OrganizationRecord group = OrganizationCache.getGroupMap(0).get(user.getRankKey());
            // The group's getSortOrder value is used as the parent's key. A value of 1, or a key
            // missing from the map, shows only this group's name; otherwise two names appear, such
            // as "Head Office / Team A".
            long parentGroupKey = group.getSortOrder();
            // 상위 항목이 있으면 "상위 / 현재" 형태로 표시
            if (parentGroupKey != 1 && OrganizationCache.getGroupMap(0).containsKey(parentGroupKey)) {
                OrganizationRecord parentGroup = OrganizationCache.getGroupMap(0).get(parentGroupKey);
                positionName = parentGroup.getName() + " / " + group.getName();
            } else {
                positionName = group.getName();
            }
        }

        empName = member.getDisplayName();

        // The rank name is looked up by the main relation's group key, and an empty result leaves
        // pnInfo empty.
        rankName = OrganizationCache.getRankName(OrganizationCache.getMainRelation(memberKey).getGroupKey());
        // With a rank, pnInfo reads " / rank" and roleName goes in brackets, for example "
        // / Sales" and "[X]". Without one, roleName moves into pnInfo and the bracket text stays
        // empty.
        if (rankName.isEmpty() == false) pnInfo = " / " + rankName;

        // The role name comes from the main relation's order key. When both rank and role are
        // empty, groupText and bracketText end up empty.
        roleName = OrganizationCache.getRoleName(OrganizationCache.getMainRelation(memberKey).getOrderKey());
        if (roleName.isEmpty() == false) {
            if (pnInfo.isEmpty()) {
                pnInfo = " / " + roleName;
                roleName = "";
            } else
                roleName = "[" + roleName + "]";
        }

        // Every call sets all four texts, so a rebind replaces everything from the previous one.
        binding.nameText.setText(empName);
        binding.groupText.setText(pnInfo);
        binding.bracketText.setText(roleName);
        binding.subText.setText(positionName);

    }

}
