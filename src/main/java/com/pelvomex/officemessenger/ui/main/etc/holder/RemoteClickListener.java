/*
 * Forwards a tap on the remote menu button to the holder's launchRemoteApp, which chooses between
 * the settings message and a launch.
 */
package com.pelvomex.officemessenger.ui.main.etc.holder;

import android.view.View;

class RemoteClickListener implements View.OnClickListener {
    final MenuButtonViewHolder holder;
    RemoteClickListener(MenuButtonViewHolder holder) {
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        holder.launchRemoteApp();
    }
}
