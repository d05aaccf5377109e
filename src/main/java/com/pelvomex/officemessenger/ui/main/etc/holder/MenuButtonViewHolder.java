/*
 * Draws one grid button for a menu item, choosing its title, icon and click target by menu type.
 * It also holds the remote launch logic that the remote button calls. Fixed types use bundled
 * strings and icons. Custom buttons take their title from the item and fetch their icon from the
 * server through Glide, cached on disk under a signature. The activity field is shared with the
 * click listeners, which start screens from it.
 */
package com.pelvomex.officemessenger.ui.main.etc.holder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding2.LinkButtonItemBinding;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMenuItem;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMenuType;
import com.pelvomex.officemessenger.solution.R;

public class MenuButtonViewHolder extends RecyclerView.ViewHolder {
    private LinkButtonItemBinding binding;
    Activity activity;
    public MenuButtonViewHolder(Activity activity, LinkButtonItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        this.activity = activity;
    }

    public void bind(final OrganizationMenuItem item, int position) {
        // A null item leaves the row's views unchanged, including the divider.
        if (item == null) return;

        if (item.getMenuType() == OrganizationMenuType.MYNOTE) {
            binding.title.setText(R.string.Etc_Menu_MyNote);
            binding.icon.setImageResource(R.drawable.set_icon_mynote);
            binding.llBackground.setOnClickListener(new MyNoteClickListener(this));
        } else if (item.getMenuType() == OrganizationMenuType.NOTICE) {
            binding.title.setText(R.string.Etc_Menu_Notice);
            // The notice icon switches to its "new" variant whenever the unread notice count is above
            // zero.
            binding.icon.setImageResource(SessionState.getUnreadNoticeCount() > 0 ? R.drawable.set_icon_notice_new : R.drawable.set_icon_notice);
            binding.llBackground.setOnClickListener(new NoticeClickListener(this));
        } else if (item.getMenuType() == OrganizationMenuType.REMOTE) {
            binding.title.setText(R.string.Etc_Menu_Remote);
            binding.icon.setImageResource(R.drawable.set_icon_remote);
            binding.llBackground.setOnClickListener(new RemoteClickListener(this));
        } else if (item.getMenuType() == OrganizationMenuType.CUSTOM_BUTTON) {
            binding.title.setText(item.getCode());
            // The icon URL is built from the base URL, the company key and the item key, and ends
            // in "mobile.png".
            String customButtonUrl = FilePaths.httpBaseUrl + "/app/custombutton/" + SessionState.getCompanyKey() + "/" + item.getKey() + "/mobile.png";

            // 버튼 버전이 바뀌면 캐시를 새로 받도록 서명에 포함
            DrawableTypeRequest<String> rb = Glide.with(activity).load(customButtonUrl);
            // The icon loads at top priority, and Glide keeps both the source image and the
            // resized image on disk.
            rb.priority(Priority.IMMEDIATE);
            rb.diskCacheStrategy(DiskCacheStrategy.ALL);
            // The stamp is read on each bind, so a reused holder picks up a version change.
            long cacheStamp = MessengerDatabase.getCustomButtonVersion();
            // The label is part of the key as well, so changing it also forces a new fetch. With
            // key 7, label L and stamp 3, the signature is "7L3".
            rb.signature(new StringSignature(item.getKey() + item.getLabel() + cacheStamp));
            rb.crossFade();
            rb.dontAnimate();
            rb.into(binding.icon);

            // Like the link rows, a custom button opens its label as a URL.
            binding.llBackground.setOnClickListener(new CustomButtonClickListener(this, item));
        }
        // Hides the right divider at positions divisible by 3, the last column of a 3-column grid:
        // positions 3 and 6 hide it, while 1, 2, 4 and 5 show it. It is set on every bind because
        // holders move between columns.
        binding.rightLine.setVisibility( (position % 3 == 0) ? View.GONE : View.VISIBLE );
    }

    final void launchRemoteApp() {
        // Modes 0 and 2 show the settings message and launch nothing; any other value tries to
        // open the remote app.
        int remoteMode = SessionState.getRemoteMode();
        if ((remoteMode == 0) || (remoteMode == 2)) {
            AlertDialogs.showSettingsMessage(activity);
        } else {
            try {
                PackageManager packageManager = activity.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage("com.pelvomex.psremote");
                // A missing launch intent is turned into ActivityNotFoundException carrying the
                // package name, so this case and a failed start reach the same store fallback.
                if (intent == null) {
                    throw new ActivityNotFoundException("com.pelvomex.psremote");
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                // 앱이 없으면 마켓으로 이동
                Toast.makeText(activity, activity.getResources().getString(R.string.Etc_Menu_Remote_App_Notpound), Toast.LENGTH_SHORT).show();
                // For the exception thrown above, the message is the package name, so the market
                // URI points to that app's store page.
                String appPackageName = String.format("market://details?id=%s", anfe.getMessage());
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                viewIntent.setData(Uri.parse(appPackageName));
                try {
                    activity.startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    // No store app is available; the toast above is all that can be shown.
                }
            }
        }
    }

}
