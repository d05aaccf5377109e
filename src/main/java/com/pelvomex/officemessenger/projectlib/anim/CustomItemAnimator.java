package com.pelvomex.officemessenger.projectlib.anim;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item animator of the selected-member strip. Removals and moves animate as usual; additions are
 * finished at once because MemberAdapter fades new rows in itself (item_fade_in) when it binds them.
 */
public class CustomItemAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        dispatchAddFinished(holder);
        return false;
    }
}
