/*
 * Lists organization members by key in a ListView. setMembers copies the keys into the adapter's
 * own list and triggers a redraw. getView reuses row views through a MemberViewHolder kept in the
 * view's tag. bind looks up the member in OrganizationCache, shows its thumbnail or a default
 * picture, and builds the rank and role texts according to SessionState.getMemberViewType.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;
import com.pelvomex.officemessenger.projectlib.TextUtil;

class ChatMemberAdapter extends BaseAdapter {
    private final Object lock = new Object();
    private final ArrayList<Long> memberIds = new ArrayList<>();

    public ChatMemberAdapter() {
    }

    /**
     * Copies the caller's keys, so later edits to the caller's list have no effect here until
     * setMembers is called again.
     */
    public void setMembers(ArrayList<Long> memberIds) {
        this.memberIds.clear();
        this.memberIds.addAll(memberIds);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return memberIds.size();
    }

    @Override
    public Object getItem(int i) {
        return memberIds.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MemberViewHolder viewHolder;
        if (view == null) {
            // Inflates with the application context from OMMan rather than the parent's context.
            // attachToRoot is false because the ListView adds the row itself.
            LayoutInflater inflater = (LayoutInflater) OMMan.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_chat_menu_member, viewGroup, false);
            viewHolder = new MemberViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MemberViewHolder) view.getTag();
        }
        // getItem returns a boxed Long, which is cast and then unboxed into bind's long parameter.
        viewHolder.bind((Long) getItem(position));

        return view;
    }

    /**
     * Caches the four views of one row so that rebinding a recycled row skips the findViewById
     * lookups.
     */
    private class MemberViewHolder {
        private final AppCompatImageView profileImage;
        private final AppCompatTextView nameText;
        private final AppCompatTextView rankText;
        private final AppCompatTextView roleText;

        MemberViewHolder(View itemView) {
            profileImage = itemView.findViewById(R.id.ivProfile);
            nameText = itemView.findViewById(R.id.tvName);
            rankText = itemView.findViewById(R.id.tvRank);
            roleText = itemView.findViewById(R.id.tvRole);
        }

        void bind(long memberKey) {
            // The result is used without a null check, so every key given to setMembers must
            // resolve to a cached member.
            OrganizationMember member = OrganizationCache.getMember(memberKey);

            if (member.isProfile()) {
                TextUtil.loadMemberProfileThumbnail(profileImage, memberKey, member.getThumbnailUrl());
            } else {
                profileImage.setImageResource(R.drawable.main_bg_photo_default);
            }

            String name = member.getDisplayName();

            String rankName = "";
            String positionName = "";

            // SessionState.getMemberViewType picks the suffix. 0 shows group and item, 1 shows group
            // only, 2 shows item only, any other value shows neither. For 0 with group "Sales" and
            // item "Lead" the rank is " / Sales" and the role "[Lead]". With no group name, the
            // rank is " / Lead" and the role is empty.
            if (SessionState.getMemberViewType() == 0) {
                rankName = OrganizationCache.getRankName(OrganizationCache.getMainRelation(memberKey).getGroupKey());
                if (!rankName.isEmpty()) {
                    rankName = " / " + rankName;
                }

                positionName = OrganizationCache.getRoleName(OrganizationCache.getMainRelation(memberKey).getOrderKey());
                if (!positionName.isEmpty()) {
                    if (rankName.isEmpty()) {
                        rankName = " / " + positionName;
                        positionName = "";
                    } else {
                        positionName = "[" + positionName + "]";
                    }
                }
            } else if (SessionState.getMemberViewType() == 1) {
                rankName = OrganizationCache.getRankName(OrganizationCache.getMainRelation(memberKey).getGroupKey());
                if (!rankName.isEmpty()) {
                    rankName = " / " + rankName;
                }
            } else if (SessionState.getMemberViewType() == 2) {
                // For type 2 the item name goes into the rank text, not the role text, with the
                // same " / " prefix.
                String itemName = OrganizationCache.getRoleName(OrganizationCache.getMainRelation(memberKey).getOrderKey());
                if (!itemName.isEmpty()) {
                    rankName = " / " + itemName;
                }
            }

            // All three texts are set on every bind, so a recycled row never keeps the previous
            // member's values. Every type except 0 leaves the role text empty.
            nameText.setText(name);
            rankText.setText(rankName);
            roleText.setText(positionName);
        }
    }
}
