/*
 * Feeds an ExpandableListView with department groups and, for each group, a parallel list of
 * member rows. A child row is either the signed-in user's own card or a member card, and its
 * photo, presence icons, checkbox and subtitle are looked up at bind time from OrganizationCache,
 * MessengerDatabase and SessionState. Group headers show a title built from the group map for
 * viewMode, or a blank view for hidden and my-info groups. A non-null checkedIds list turns on
 * check mode: member checkboxes appear and expand arrows are hidden.
 */
package com.pelvomex.officemessenger.ui.main.organization2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.state.OrganizationAssignment;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.projectlib.state.OrganizationRecord;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.organization.OrganizationItem;

import java.util.ArrayList;
import com.pelvomex.officemessenger.projectlib.TextUtil;

public class OrgExpandableListAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<OrganizationItem> groups; //departments
    /**
     * children.get(i) holds the rows of groups.get(i), so every group position needs a matching
     * entry or getChildrenCount throws.
     */
    private final ArrayList<ArrayList<OrganizationItem>> children; //members
    /**
     * Null turns check mode off; otherwise a member is checked when the decimal text of its member
     * key is in this list.
     */
    private final ArrayList<String> checkedIds;
    /**
     * When false, presence icons are set from the member state; when true, they are left as
     * inflated.
     */
    private final Boolean showStatus;
    /**
     * Above 0, member keys come from the member's first assignment; 0 or less reads them by
     * relation key. Also selects the group map used for group titles.
     */
    private int viewMode;

    /**
     * Keeps the given lists rather than copying them, so the caller's later changes appear after
     * notifyDataSetChanged.
     */
    public OrgExpandableListAdapter(Activity activity, ArrayList<OrganizationItem> groups, ArrayList<ArrayList<OrganizationItem>> children, ArrayList<String> checkedIds, boolean showStatus) {
        inflater = LayoutInflater.from(activity);
        this.groups = groups;
        this.children = children;
        this.checkedIds = checkedIds;
        this.showStatus = showStatus;
        viewMode = OrganizationCache.getSelectedIndex();
    }

    /**
     * Does not refresh the list; the new mode applies only to rows and titles bound after this
     * call.
     */
    public void setViewMode(int selectedIndex) {
        viewMode = selectedIndex;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             final boolean isLastChild, View v, ViewGroup parent) {

        ChildViewHolder holder;
        final OrganizationItem item = getChild(groupPosition, childPosition);

        if (v == null) {
            holder = new ChildViewHolder();
            // Inflated with a null parent, so the layout params on the row's root element are not
            // applied; holder views are found once and kept in the tag for reuse.
            v = inflater.inflate(R.layout.layout_selectmember, null);

            holder.infoLayout = v.findViewById(R.id.ll_Info);

            holder.nameView = v.findViewById(R.id.tvName);
            holder.rankView = v.findViewById(R.id.tvRank);
            holder.roleView = v.findViewById(R.id.tvRole);
            holder.stateView = v.findViewById(R.id.tvState);
            holder.stateIcon = v.findViewById(R.id.ivState);
            holder.logoutIcon = v.findViewById(R.id.ivProfile_Logout);
            holder.profileIcon = v.findViewById(R.id.ivProfile);
            holder.checkBox = v.findViewById(R.id.ivCheck);
            holder.firstLine = v.findViewById(R.id.llLineFirst);
            holder.lastLine = v.findViewById(R.id.llLineLast);

            holder.myInfoLayout = v.findViewById(R.id.ll_MyInfo);
            holder.myNameView = v.findViewById(R.id.tvMyName);
            holder.myRankView = v.findViewById(R.id.tvMyRank);
            holder.myRoleView = v.findViewById(R.id.tvMyRole);
            holder.myStateView = v.findViewById(R.id.tvMyState);
            holder.myGroupView = v.findViewById(R.id.tvMyGroup);
            holder.myProfileIcon = v.findViewById(R.id.ivMyProfile);

            v.setTag(holder);
        } else {
            holder = (ChildViewHolder) v.getTag();
        }

        String name;
        String part;
        String level;
        String stateMessage;

        // The current user's row takes its data from the session member key, not from the item's
        // relation.
        if (item.isMyInfo()) {
            // Both layouts are switched on every bind, since a recycled row may last have shown
            // the other kind.
            holder.myInfoLayout.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.GONE);

            long memberKey = SessionState.getMemberKey();
            OrganizationAssignment assignment = OrganizationCache.getMainRelation(memberKey);
            // assignment and value are used without null checks, so the session member must be
            // present in the cache.
            OrganizationMember value = OrganizationCache.getMember(memberKey);
            // The default photo is set first, so a recycled row never keeps the previous picture
            // when isProfile() is false.
            holder.myProfileIcon.setImageResource(R.drawable.main_bg_photo_default);
            if (value.isProfile()) {
                TextUtil.loadMemberProfileThumbnail(holder.myProfileIcon, memberKey, value.getThumbnailUrl());
            }

            String group = "";
            // Group text always uses map 0, whatever viewMode is. A record with sort order 1
            // stands alone; otherwise its sort order is looked up as another key and that record's
            // name is put in front. For example, rank key 12 maps to "Sales" with sort order 5,
            // and key 5 maps to "HQ", giving "HQ / Sales".
            if (OrganizationCache.getGroupMap(0).containsKey(assignment.getRankKey())) {
                OrganizationRecord pair = (OrganizationRecord) OrganizationCache.getGroupMap(0).get(assignment.getRankKey());
                long sort = pair.getSortOrder();
                if (sort == 1L) {
                    group = pair.getName();
                } else {
                    if (OrganizationCache.getGroupMap(0).containsKey(sort)) {
                        group = ((OrganizationRecord) OrganizationCache.getGroupMap(0).get(sort)).getName() + " / " + pair.getName();
                    } else {
                        group = pair.getName();
                    }
                }
            }

            name = value.getDisplayName();
            // Rank "Manager" with role "Lead" gives " / Manager" and "[Lead]". With no rank name,
            // the role moves up as " / Lead" and the role line is blank. With neither name, both
            // lines are empty.
            part = OrganizationCache.getRankName(assignment.getGroupKey());
            String rank = "";
            if (!part.isEmpty()) {
                rank = " / " + part;
            }
            level = OrganizationCache.getRoleName(assignment.getOrderKey());
            if (!level.isEmpty()) {
                if (rank.isEmpty()) {
                    rank = " / " + level;
                    level = "";
                } else {
                    level = "[" + level + "]";
                }
            }
            part = rank;
            stateMessage = value.getStateMessage();

            holder.myNameView.setText(name);
            holder.myRankView.setText(part);
            holder.myRoleView.setText(level);
            holder.myGroupView.setText(group);

            // getStateMessage must not return null, because isEmpty is called on it; an empty
            // message hides the line.
            if (stateMessage.isEmpty()) {
                holder.myStateView.setVisibility(View.GONE);
            } else {
                holder.myStateView.setVisibility(View.VISIBLE);
                holder.myStateView.setText(stateMessage);
            }
        } else {
            holder.myInfoLayout.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.VISIBLE);
            if (checkedIds != null) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // Member rows need a non-null relation; the member key drives the cache lookup, the
            // checkbox and the thumbnail.
            long id = item.getRelation().getMemberKey();
            OrganizationMember value = OrganizationCache.getMember(id);
            if (checkedIds != null) {
                holder.checkBox.setChecked(checkedIds.contains(String.valueOf(id)));
            }
            holder.profileIcon.setImageResource(R.drawable.main_bg_photo_default);

            if (value.isProfile()) {
                TextUtil.loadMemberProfileThumbnail(holder.profileIcon, id, value.getThumbnailUrl());
            }

            // Maps the state string to icons: "PC" shows none, "Mobile" and "Push" show the mobile
            // icon, "LeftSeat" shows the seat icon, and any other value, null included, shows the
            // logout icon.
            if (!showStatus) {
                String state = value.getState();
                if ("PC".equals(state)) {
                    holder.stateIcon.setVisibility(View.GONE);
                    holder.logoutIcon.setVisibility(View.GONE);
                } else if ("Mobile".equals(state)) {
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.main_icon_p_mo);
                    holder.logoutIcon.setVisibility(View.GONE);
                } else if ("LeftSeat".equals(state)) {
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.main_icon_p_seat);
                    holder.logoutIcon.setVisibility(View.GONE);
                } else if ("Push".equals(state)) {
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.main_icon_p_mo);
                    // For "Push" and unknown states the overlay also shows: the default photo when
                    // the member has no profile picture, and the logout photo otherwise.
                    if (!value.isProfile()) {
                        holder.logoutIcon.setVisibility(View.VISIBLE);
                        holder.logoutIcon.setImageResource(R.drawable.main_bg_photo_default);
                    } else {
                        holder.logoutIcon.setVisibility(View.VISIBLE);
                        holder.logoutIcon.setImageResource(R.drawable.main_bg_logout_photo);
                    }
                } else {
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.main_icon_p_logout);
                    if (!value.isProfile()) {
                        holder.logoutIcon.setVisibility(View.VISIBLE);
                        holder.logoutIcon.setImageResource(R.drawable.main_bg_photo_default);
                    } else {
                        holder.logoutIcon.setVisibility(View.VISIBLE);
                        holder.logoutIcon.setImageResource(R.drawable.main_bg_logout_photo);
                    }
                }
            }

            name = value.getDisplayName();

            // The member view type picks the subtitle. 0 shows group and item names, 1 only the group
            // name, 2 only the item name. Any other value leaves both lines empty.
            if (SessionState.getMemberViewType() == 0) {
                long rank = 0;
                long duty = 0;
                // With viewMode above 0, only the first assignment counts; an empty list leaves
                // both keys at 0 before the name lookups.
                if (viewMode > 0) {
                    ArrayList<OrganizationAssignment> data = MessengerDatabase.getRelationsByMember(item.getRelation().getMemberKey());
                    if (data.size() > 0) {
                        rank = data.get(0).getGroupKey();
                        duty = data.get(0).getOrderKey();
                    }
                } else {
                    rank = MessengerDatabase.getRankKeyByRelation(item.getRelation().getRelationKey());
                    duty = MessengerDatabase.getRoleKeyByRelation(item.getRelation().getRelationKey());
                }

                // Built the same way as the user's own row: for example, rank "Staff" with an
                // empty role gives " / Staff" and an empty role line.
                part = OrganizationCache.getRankName(rank);
                String dutyName = "";
                if (!part.isEmpty()) {
                    dutyName = " / " + part;
                }
                level = OrganizationCache.getRoleName(duty);
                if (!level.isEmpty()) {
                    if (dutyName.isEmpty()) {
                        dutyName = " / " + level;
                        level = "";
                    } else {
                        level = "[" + level + "]";
                    }
                }
                part = dutyName;
            } else if (SessionState.getMemberViewType() == 1) {
                long key = 0;
                if (viewMode > 0) {
                    ArrayList<OrganizationAssignment> data = MessengerDatabase.getRelationsByMember(item.getRelation().getMemberKey());
                    if (data.size() > 0) {
                        key = data.get(0).getGroupKey();
                    }
                } else {
                    key = MessengerDatabase.getRankKeyByRelation(item.getRelation().getRelationKey());
                }

                part = OrganizationCache.getRankName(key);
                String dutyName = "";
                if (!part.isEmpty()) {
                    dutyName = " / " + part;
                }
                part = dutyName;
                level = "";
            } else if (SessionState.getMemberViewType() == 2) {
                long key = 0;
                if (viewMode > 0) {
                    ArrayList<OrganizationAssignment> data = MessengerDatabase.getRelationsByMember(item.getRelation().getMemberKey());
                    if (data.size() > 0) {
                        key = data.get(0).getOrderKey();
                    }
                } else {
                    key = MessengerDatabase.getRoleKeyByRelation(item.getRelation().getRelationKey());
                }

                // In mode 2, the role name goes on the rank line, as in " / Lead", and the role
                // line stays empty.
                level = OrganizationCache.getRoleName(key);
                String dutyName = "";
                if (!level.isEmpty()) {
                    dutyName = " / " + level;
                }
                part = dutyName;
                level = "";
            } else {
                part = "";
                level = "";
            }

            stateMessage = value.getStateMessage();

            holder.nameView.setText(name);
            holder.rankView.setText(part);
            holder.roleView.setText(level);
            holder.stateView.setText(stateMessage);

            if (stateMessage.isEmpty()) {
                holder.stateView.setVisibility(View.GONE);
            } else {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText(stateMessage);
            }

            // The top divider appears only on the first child, and the bottom divider on every
            // child except the last.
            holder.firstLine.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
            holder.lastLine.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        }

        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public OrganizationItem getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Returning true lets the list deliver child clicks for every row.
     */
    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public OrganizationItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The ids reported are the plain positions returned by getGroupId and getChildId.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View v, ViewGroup parent) {
        // Inflates a new view on every call rather than reusing v; hidden and my-info groups get
        // the blank layout.
        GroupViewHolder holder = new GroupViewHolder();

        OrganizationItem item = getGroup(groupPosition);

        if (item.isHidden()) {
            return inflater.inflate(R.layout.layout_org_list_blank, parent, false);
        } else {
            v = inflater.inflate(R.layout.layout_org_list_group, parent, false);
            holder.titleView = v.findViewById(R.id.tvGroup);
            holder.expandIcon = v.findViewById(R.id.ivExpand);
            v.setTag(holder);

            if (item.isMyInfo()) {
                return inflater.inflate(R.layout.layout_org_list_blank, parent, false);
            } else {
                holder.expandIcon.setVisibility(View.VISIBLE);

                holder.titleView.setText(buildGroupTitle(item));
                // In check mode the expand icon is hidden; otherwise it shows the up drawable when
                // the group is expanded and the down one when it is collapsed.
                holder.expandIcon.setVisibility(checkedIds != null ? View.GONE : View.VISIBLE);
                holder.expandIcon.setImageResource(isExpanded
                        ? R.drawable.main_btn_bar_up
                        : R.drawable.main_btn_bar_down);
            }
            return v;
        }
    }

    /**
     * Same lookup as the user's group line, but with the viewMode map and a " > " separator. Key
     * 30 mapping to "Team A" with sort order 7, plus 7 mapping to "Division", gives "Division >
     * Team A". An unknown key yields an empty title, and a missing parent yields just the name.
     */
    private String buildGroupTitle(OrganizationItem item) {
        long deptkey = item.getGroup().getViewKey();
        String title = "";
        if (OrganizationCache.getGroupMap(viewMode).containsKey(deptkey)) {
            OrganizationRecord title_group = (OrganizationRecord) OrganizationCache.getGroupMap(viewMode).get(deptkey);
            long title_position = title_group.getSortOrder();
            if (title_position == 1L) {
                title = title_group.getName();
            } else {
                if (OrganizationCache.getGroupMap(viewMode).containsKey(title_position)) {
                    title = ((OrganizationRecord) OrganizationCache.getGroupMap(viewMode).get(title_position)).getName() + " > " + title_group.getName();
                } else {
                    title = title_group.getName();
                }
            }
        }

        return title;
    }

    /**
     * Holds views for both row kinds, because one inflated layout contains both the member card
     * and the user's own card.
     */
    private class ChildViewHolder {
        private LinearLayout infoLayout;
        private AppCompatTextView nameView;
        private AppCompatTextView rankView;
        private AppCompatTextView roleView;
        private AppCompatTextView stateView;
        private AppCompatImageView stateIcon;            // state icon
        private AppCompatImageView logoutIcon;
        private AppCompatImageView profileIcon;
        private AppCompatCheckBox checkBox;
        private LinearLayout firstLine;
        private LinearLayout lastLine;

        private LinearLayout myInfoLayout;
        private AppCompatTextView myNameView;
        private AppCompatTextView myRankView;
        private AppCompatTextView myRoleView;
        private AppCompatTextView myGroupView;
        private AppCompatTextView myStateView;
        private AppCompatImageView myProfileIcon;
    }

    private class GroupViewHolder {
        private TextView titleView;
        private ImageView expandIcon;
    }
}
