/*
 * Runnable that sets the empty-list icon and text of the message fragment reached through the
 * handler's fragment field. A non-empty search text takes priority and shows the search prompt.
 * Otherwise the text depends on whether the receive button is selected, and the icon is the same
 * either way. It dereferences getActivity(), so it must run while the fragment is attached.
 */
package com.pelvomex.officemessenger.ui.main.message;

import com.google.common.base.Strings;
import com.pelvomex.officemessenger.solution.R;

/**
 * 更新空白列表的提示图标和文字
 */

class EmptyViewUpdater implements Runnable {

    final MessageFragment.MessageHandler  holder;


    EmptyViewUpdater(MessageFragment.MessageHandler holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (!Strings.isNullOrEmpty(holder.fragment.searchText)) {
            holder.fragment.emptyIcon.setImageResource(R.drawable.none_img_search);
            holder.fragment.emptyText.setText(holder.fragment.getActivity().getResources().getText(R.string.Empty_Search));
        } else {
            if (holder.fragment.receiveButton.isSelected()) {
                holder.fragment.emptyIcon.setImageResource(R.drawable.none_img_message);
                holder.fragment.emptyText.setText(holder.fragment.getActivity().getResources().getText(R.string.Empty_ReceiveMessage));
            } else {
                holder.fragment.emptyIcon.setImageResource(R.drawable.none_img_message);
                holder.fragment.emptyText.setText(holder.fragment.getActivity().getResources().getText(R.string.Empty_SendMessage));
            }
        }
    }
}
