/*
 * Handles the agreement panel's button. It records acceptance so later validateAndLogin calls skip
 * the panel, hides the panel and continues straight into doLogin.
 */
package com.pelvomex.officemessenger.ui.login;

import android.view.View;

import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.solution.R;

class PermissionButtonListener implements View.OnClickListener {
    final ActivityLogin activity ;
    PermissionButtonListener(ActivityLogin activity) {
        this.activity = activity ;
    }
    @Override
    public void onClick(View v) {
        AppSettings.setAgreement(true);
        this.activity.findViewById(R.id.ll_activity_login_permission).setVisibility(View.GONE);
        activity.doLogin();

    }
}
