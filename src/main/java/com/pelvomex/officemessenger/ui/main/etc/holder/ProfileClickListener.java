/*
 * When the profile area is tapped, opens the member profile editing screen from the header
 * holder's activity; the intent carries no extras.
 */
package com.pelvomex.officemessenger.ui.main.etc.holder;

import android.content.Intent;
import android.view.View;

import com.pelvomex.officemessenger.ui.memberprofile.ActivityMemberProfileModify;

class ProfileClickListener implements View.OnClickListener {
    final HeaderViewHolder holder;
    ProfileClickListener(HeaderViewHolder holder) {
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(holder.activity, ActivityMemberProfileModify.class);
        holder.activity.startActivity(intent);
    }
}
