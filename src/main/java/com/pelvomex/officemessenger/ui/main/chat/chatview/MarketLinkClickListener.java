package com.pelvomex.officemessenger.ui.main.chat.chatview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.projectlib.SessionState;
import app.util.AppUtils;


class MarketLinkClickListener implements View.OnClickListener {
    final AbsenceLayout absenceLayout;

    MarketLinkClickListener(AbsenceLayout absenceLayout) {
        this.absenceLayout = absenceLayout;
    }

    @Override
    public void onClick(View v) {
        // A non-empty download URL is opened as is. An empty one falls back to the store page
        // for this app's package.
        String url = SessionState.getDownloadUrl();
        if (url.isEmpty()) {
            url = "market://details?id=" + AppUtils.getPackageName(OMMan.getAppContext());
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(url));
        // Required because the activity is started from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        OMMan.getAppContext().startActivity(intent);
    }
}
