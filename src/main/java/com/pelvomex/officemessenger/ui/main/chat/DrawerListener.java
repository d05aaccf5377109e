package com.pelvomex.officemessenger.ui.main.chat;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Side menu of the chat: opening it puts the keyboard and the emoticon/file popup away.
 */
class DrawerListener extends DrawerLayout.SimpleDrawerListener {
    final ActivityChat activity;

    DrawerListener(ActivityChat activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        activity.hideKeyboard();
    }
}
