/*
 * Backs the fragment's ListView with MessageItem rows drawn by MessageHolder, ReserveTitleHolder
 * or DateHeaderHolder, chosen by each item's view type. The fragment picks the row source by
 * calling one of three loaders, each taking lists from SessionState, and then calls
 * notifyDataSetChanged itself. receiveMode, set by each loader, is passed to every holder's bind.
 * The fragment reads reserveMode back through the title row's expanded flag.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import com.pelvomex.officemessenger.solution.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The row type is each MessageItem's unread count: 0 is a message row, 3 is the reserve title row,
 * anything else is a date header. ListView requires types in 0 to getViewTypeCount()-1, so values
 * must be 0 to 3.
 */
class MessageListAdapter extends BaseAdapter {

    /**
     * Static, so one lock is shared by every adapter instance. Only the three loaders take it.
     */
    private static final Object lock = new Object();

    /**
     * Given to the message and reserve-title holders, which report row actions to it.
     */
    private final MessageItemView.OnItemActionListener listener;
    private ArrayList<MessageItem> items = new ArrayList<>();
    private boolean receiveMode = false;
    private boolean reserveMode = false;

    public MessageListAdapter(MessageItemView.OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setReserveMode(boolean reserveMode) {
        this.reserveMode = reserveMode;
    }

    /**
     * Send-tab list: a title row if getLastMessageId() is positive, then reserved messages in
     * reserve mode, then sent messages. The title's expanded flag carries reserveMode, which
     * action 3 in the fragment reads.
     */
    public void reloadReserveAndReceived() {
        synchronized (lock) {
            receiveMode = false;
            ArrayList<MessageItem> reloaded = new ArrayList<>();
            if (SessionState.getLastMessageId() > 0) {
                MessageItem reserveTitle = new MessageItem();
                // view type 3: reserve list title row
                reserveTitle.setViewType(3);
                reserveTitle.setContent(String.format(Locale.getDefault(), OMMan.getAppContext().getString(R.string.Message_Reserve_List_Title), SessionState.getLastMessageId()));
                reserveTitle.setExpanded(reserveMode);
                reloaded.add(reserveTitle);
            }

            if (reserveMode && SessionState.getLastMessageId() > 0) {
                reloaded.addAll(SessionState.getOnlineContacts());
            }

            reloaded.addAll(SessionState.getContacts());

            // The rows are swapped in as a new list rather than cleared in place.
            items = reloaded;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Views are recycled by type, so a type outside 0 to 3 breaks ListView's recycling.
        return items.get(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageItemView holder = null;

        if (convertView == null) {
            // A row is built only when there is no view to reuse. Types 1 and 2 both get a date
            // header, and the holder is stored as the view's tag for reuse.
            switch (getItemViewType(position)) {
                case 0:
                    holder = new MessageHolder(listener);
                    break;
                case 3:
                    holder = new ReserveTitleHolder(listener);
                    break;
                default:
                    holder = new DateHeaderHolder();
                    break;
            }
            convertView = holder.getView();
            convertView.setTag(holder);
        } else {
            holder = (MessageItemView) convertView.getTag();
        }

        MessageItem item = (MessageItem) getItem(position);
        // Every holder is bound with the same receiveMode, whichever list is shown.
        holder.bind(item, receiveMode);

        return convertView;
    }

    /**
     * Clears the current list in place and fills it with the favorite contacts, with receive mode
     * on.
     */
    public void showSentItems() {
        synchronized (lock) {
            receiveMode = true;
            items.clear();
            items.addAll(SessionState.getFavoriteContacts());
        }
    }

    /**
     * The flag also becomes receiveMode. The fragment passes whether the receive tab is selected,
     * so true shows the recent-contacts list and false shows the group-contacts list.
     */
    public void showReceiveItems(boolean unreadOnly) {
        synchronized (lock) {
            receiveMode = unreadOnly;
            items.clear();
            if (receiveMode) items.addAll(SessionState.getRecentContacts());
            else items.addAll(SessionState.getGroupContacts());
        }
    }
}
