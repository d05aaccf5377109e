/*
 * Shows a room's chat image files in a swipeable pager, opening on the image of the chat passed in
 * the intent, and lets the user close it or copy the current image to the download folder.
 * onCreate loads the room's ordered file keys and hands them to ChatImagePagerAdapter; page i
 * shows the file named by chatKeys.get(i). When a ChatImageEvent arrives, the subscriber only
 * posts message 3 with the file key, and handleScreenMessage does the view work: it sets the
 * download button from whether the current page's file exists and reloads any cached page showing
 * that key.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;


import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.ChatImageEvent;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMemberDetail;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import uk.co.senab.photoview.PhotoViewAttacher;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import app.util.AppUtils;

public class ActivityChatImagePager extends BaseActivity implements View.OnClickListener {

    /**
     * Visible only while the full-size file for the current page exists in the room's chat file
     * directory, so a download is never offered for a file that is not on disk yet.
     */
    private AppCompatImageView downloadButton = null;
    private ViewPagerFixed viewPager = null;
    private ChatImagePagerAdapter adapter = null;

    private long roomKey = 0;
    /**
     * Ordered page list: position i in the pager maps to file key chatKeys.get(i), and the
     * adapter's view cache keys are used as indexes into it.
     */
    private ArrayList<Long> chatKeys = new ArrayList<Long>();
    private long chatKey = 0;

    @Override
    public void handleScreenMessage(Message screenMsg) {
        switch (screenMsg.what) {
            // Posted by the ChatImageEvent subscriber with the file key of the image that just arrived.
            case 3:
                long _chatKey = (long) screenMsg.obj;
                int currentPosition = viewPager.getCurrentItem();
                // The button state follows the page on screen, not the key that just arrived,
                // because the arriving file may belong to a neighbouring cached page.
                Long findChatKey = chatKeys.get(currentPosition);
                // 파일 다운로드 버튼 출력 제어
                String path = FilePaths.getChatFileDirectoryOrThumbnail(roomKey, false) + findChatKey;
                File file = new File(path);
                if (file.exists() == true)  {
                    downloadButton.setVisibility(View.VISIBLE);
                }
                else {
                    downloadButton.setVisibility(View.GONE);
                }
                // 파일 로딩
                SparseArray<View> viewCache = adapter.getViewCache();
                // Only pages held in the adapter's view cache are refreshed; each cache key is a
                // page position, which gives the file key to compare with the arrived one.
                for (int i = 0; i < viewCache.size(); i++) {
                    int index = viewCache.keyAt(i);
                    Long foundKey = chatKeys.get(index);
                    if (_chatKey == foundKey) {
                        View foundView = viewCache.get(index);
                        LinearLayout llLoading = foundView.findViewById(R.id.llLoading);
                        AppCompatImageView ivLoading = foundView.findViewById(R.id.ivLoading);
                        AnimationDrawable frameAnimation = (AnimationDrawable) ivLoading.getBackground();
                        AppCompatImageView ivImage =  foundView.findViewById(R.id.ivImage);
                        // A new attacher is built for each reload so pinch zoom is bound to the
                        // image being loaded now, fitted to the view.
                        PhotoViewAttacher attacher = new PhotoViewAttacher(ivImage);
                        attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        boolean loadResult =
                                TextUtil.loadImageWithZoom(ivImage, FilePaths.getChatFileDirectoryOrThumbnail(roomKey, false) + chatKeys.get(index), roomKey, chatKeys.get(index), attacher);
                        // A failed load keeps the page in its loading state with the animation
                        // running, and hides the download button only if this page is the one on
                        // screen.
                        if (loadResult == false) {
                            if (index == currentPosition) downloadButton.setVisibility(View.GONE);
                            if (llLoading != null && frameAnimation != null) {
                                ivImage.setVisibility(View.GONE);
                                llLoading.setVisibility(View.VISIBLE);
                                frameAnimation.start();
                            }
                        }
                        else {
                            if (index == currentPosition) downloadButton.setVisibility(View.VISIBLE);
                            if (llLoading != null && frameAnimation != null) {
                                ivImage.setVisibility(View.VISIBLE);
                                llLoading.setVisibility(View.GONE);
                                frameAnimation.stop();
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.ivDownload:
                // The download copies the file of the page currently shown, named after
                // fileInfo.getSubtitle() inside the download directory.
                int currentPosition = viewPager.getCurrentItem();
                long saveChatKey = chatKeys.get(currentPosition);
                OrganizationMemberDetail fileInfo = MessengerDatabase.getFileInfo(saveChatKey);

                File defaultDirectory = new File(FilePaths.getDownloadPath());
                if (!defaultDirectory.exists())
                    defaultDirectory.mkdirs();

                String fromPath = FilePaths.getChatFileDirectoryOrThumbnail(roomKey, false) + saveChatKey;
                String toPath = FilePaths.getDownloadPath() + fileInfo.getSubtitle();
                // The name from the database is appended to the download path, so the copy is
                // abandoned silently unless the resolved target stays inside that directory.
                if (!isInsideDirectory(defaultDirectory, new File(toPath))) {
                    break;
                }

                if (!AppUtils.copyFile(fromPath, toPath))
                    break;
                File copiedFile = new File(toPath);
                // The media scan broadcast makes the copied file visible to gallery apps; the
                // toast appears only when the copy is really on disk.
                if (copiedFile.exists()) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri fileUri = Uri.fromFile(copiedFile);
                    mediaScanIntent.setData(fileUri);
                    sendBroadcast(mediaScanIntent);

                    AppUtils.showToast(getString(R.string.Notification_File_Download_Content));
                }
                break;
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first: with base
     * /sdcard/Download, a name of "../x.jpg" resolves to /sdcard/x.jpg and is rejected, while
     * "x.jpg" resolves to /sdcard/Download/x.jpg and passes.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator keeps a sibling such as /sdcard/Download2/x.jpg from matching
            // the prefix /sdcard/Download.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory, which cancels
            // the download.
            return false;
        }
    }

    @Override
    public void onPermissionResult(boolean canUseWriteStorage, int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image_pager);
        findViewById(R.id.ivClose).setOnClickListener(this);
        downloadButton = findViewById(R.id.ivDownload);
        downloadButton.setOnClickListener(this);
        viewPager = findViewById(R.id.vp_ChatImage);

        Intent intent = getIntent();
        if (intent != null) {
            // Each extra is removed once read, so it is not read again from the same intent.
            roomKey = intent.getLongExtra("RoomKey", 0);
            intent.removeExtra("RoomKey");
            chatKey = intent.getLongExtra("ChatKey", 0);
            intent.removeExtra("ChatKey");
        }

        // Zero is the default for a missing extra, so without both keys there is nothing to show.
        if (roomKey == 0 || chatKey == 0) {
            finish();
            return;
        }

        // The file list depends on the session's file delete version, so keys of deleted files are
        // left out of the pager.
        chatKeys = MessengerDatabase.loadChatFileKeys(roomKey, SessionState.getFileDeleteVersion());
        FileView chatFile = MessengerDatabase.getChatFile(chatKey);
        // indexOf returns -1 when the chat's file key is not among the loaded keys.
        int position = chatKeys.indexOf(chatFile.getFileKey());

        adapter = new ChatImagePagerAdapter(this, roomKey, chatKeys);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }

    /**
     * No view work happens here; the arrived file key is passed on as message 3 for
     * handleScreenMessage to process.
     */
    @Subscribe
    public void onEventBackgroundThread(ChatImageEvent event) {
        Message msg = handler.obtainMessage();
        msg.what = 3;
        msg.obj = event.getFileKey();
        handler.sendMessage(msg);
    }

}
