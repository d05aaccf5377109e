/*
 * Feeds a grid list made of one profile header, a block of menu buttons and, when any links exist,
 * a link header followed by the links. Positions are computed on the fly from the two lists passed
 * in, and the adapter shares both lists with its caller. getItemCount, getItemViewType and
 * onBindViewHolder all derive their ranges from getMenuButtonCount and getLinkCount. The
 * constructor appends the fixed and custom buttons to the menu list, so that list is filled only
 * after construction. reloadLinks refills the link list from the database and redraws.
 */
package com.pelvomex.officemessenger.ui.main.etc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import b.view.layout.databinding.HeaderBinding;
import app.databinding2.LinkButtonItemBinding;
import b.view.layout.databinding.LinkHeaderBinding;
import b.view.layout.databinding.LinkItemBinding;

import com.pelvomex.officemessenger.projectlib.AppType;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMenuItem;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMenuType;
import com.pelvomex.officemessenger.ui.main.etc.holder.HeaderViewHolder;
import com.pelvomex.officemessenger.ui.main.etc.holder.LinkHeaderViewHolder;
import com.pelvomex.officemessenger.ui.main.etc.holder.LinkViewHolder;
import com.pelvomex.officemessenger.ui.main.etc.holder.MenuButtonViewHolder;

import java.util.ArrayList;

class EtcAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the fragment, which reads its size to choose the grid's column count.
     */
    private ArrayList<OrganizationMenuItem> menuItems;
    private ArrayList<OrganizationMenuItem> links;
    /**
     * Passed to every holder so that taps can start activities.
     */
    private Activity activity;

    @Override
    public long getItemId(int position) {
        // The id is just the adapter position, so it shifts whenever an item before it is added or
        // removed.
        return position;
    }

    // 버튼이 3개 이상이면 3의 배수로 채움
    private int getMenuButtonCount() {
        // Pads the count up to a multiple of three: 4 buttons give ((4-1)/3+1)*3 = 6 and 3 give 3.
        // Counts of 2, 1 or 0 stay as they are; the padded slots are hidden in onBindViewHolder.
        if (menuItems.size() <= 2) return menuItems.size();
        return ((menuItems.size() - 1) / 3 + 1) * 3;
    }

    // 링크가 있으면 링크 헤더 1개 포함
    private int getLinkCount() {
        // For example, 3 links count as 4 rows, and no links means there is no link header either.
        return links.size() == 0 ? 0 : links.size() + 1;
    }

    public void reloadLinks() {
        // The list is cleared and refilled in place because the fragment holds the same list
        // object and reads its size for the logo.
        links.clear();
        links.addAll(MessengerDatabase.getLinks());
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing, so each call adds the full set again; the constructor makes the
     * one call shown.
     */
    public void buildMenu() {
        menuItems.add(new OrganizationMenuItem(OrganizationMenuType.MYNOTE));
        menuItems.add(new OrganizationMenuItem(OrganizationMenuType.NOTICE));
        // REMOTE is added only when PS_MESSENGER's ordinal in AppType equals 2.
        if (AppType.PS_MESSENGER.ordinal() == 2) {
            menuItems.add(new OrganizationMenuItem(OrganizationMenuType.REMOTE));
        }
        // Custom buttons always follow the fixed ones, starting at index 2 or 3.
        menuItems.addAll(MessengerDatabase.getCustomButtons());
    }


    public EtcAdapter(Activity c, ArrayList<OrganizationMenuItem> menuItems, ArrayList<OrganizationMenuItem> links) {
        this.activity = c;
        this.links = links;
        this.menuItems = menuItems;
        // menuItems is filled here, so callers must read the menu size only after constructing the
        // adapter.
        buildMenu();
    }

    @Override
    public int getItemCount() {
        // For example, 4 buttons and 3 links give 1 + 6 + 4 = 11 rows.
        return 1 + getMenuButtonCount() + getLinkCount(); // 헤더 1개 + 메뉴 아이템 + 링크
    }

    /**
     * The ordinals of these constants serve as the view type ids, and HeaderSpanSizeLookup
     * compares against them.
     */
    public enum ViewType {
        HEADER,
        BUTTON,
        LINK_HEADER,
        LINK;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return ViewType.HEADER.ordinal(); // 1열 전체 차지
        // With 4 buttons, positions 1 to 6 are buttons, including the padding slots 5 and 6.
        if (position >= 1 && position <= getMenuButtonCount()) return ViewType.BUTTON.ordinal();
        // The link header sits right after the last button: with 11 rows and 4 link rows it is
        // position 7, and positions 8 to 10 fall through to LINK.
        if (getLinkCount() > 0 && (getItemCount() - getLinkCount()) == position) return ViewType.LINK_HEADER.ordinal();
        return ViewType.LINK.ordinal();
    }

    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, int position) {
        // Link header holders match no branch here and are never bound. A link's index is its
        // position minus the rows before the first link: with 11 rows and 3 links, position 8 maps
        // to links.get(0).
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind();
        } else if (holder instanceof MenuButtonViewHolder) {
            // Padding slots have a position above the real item count. With 4 items, position 5 is
            // hidden, while position 4 binds menuItems.get(3).
            if (menuItems.size() >= position) {
                holder.itemView.setVisibility(View.VISIBLE);
                ((MenuButtonViewHolder) holder).bind(menuItems.get(position - 1), position);
            } else {
                // Visibility is set in both branches because holders are reused between real and
                // padding slots.
                holder.itemView.setVisibility(View.INVISIBLE);
            }
        }  else if (holder instanceof LinkViewHolder) {
            ((LinkViewHolder) holder).bind(links.get(position - (getItemCount() - links.size())));
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type inflates its own binding against the parent without attaching it, and
        // each holder receives the activity.
        if (viewType == ViewType.HEADER.ordinal()) {
            HeaderBinding binding = HeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new HeaderViewHolder(activity, binding);
        } else if (viewType == ViewType.BUTTON.ordinal()) {
            LinkButtonItemBinding binding = LinkButtonItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new MenuButtonViewHolder(activity, binding);
        } else if (viewType == ViewType.LINK_HEADER.ordinal()) {
            LinkHeaderBinding binding = LinkHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new LinkHeaderViewHolder(activity, binding);
        } else {
            // Any view type other than the first three, in practice LINK, gets a link item row.
            LinkItemBinding binding = LinkItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new LinkViewHolder(activity, binding);
        }

    }
}
