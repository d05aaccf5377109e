/*
 * Shows the hidden refer member section while the refer box is checked. When the box is unchecked,
 * the section is set to GONE and takes no layout space. The view is looked up again on each
 * change.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.view.View;
import android.widget.CompoundButton;

import com.pelvomex.officemessenger.solution.R;

class ReferCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ActivityMessageSend activity;

    ReferCheckedListener(ActivityMessageSend activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int visibility = (isChecked)? View.VISIBLE: View.GONE;
        activity.findViewById(R.id.llHiddenReferMember).setVisibility(visibility);
    }
}
