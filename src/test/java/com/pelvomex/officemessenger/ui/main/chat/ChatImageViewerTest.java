package com.pelvomex.officemessenger.ui.main.chat;

import static com.pelvomex.officemessenger.socket.FileTransferTest.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.solution.R;

import java.io.File;
import java.nio.file.Files;

import messengerserver.FileRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Bob's photos (and a video) in the room: Alice taps a photo, the viewer opens on it, fetches the full image, shows it and saves it. */
@RunWith(RobolectricTestRunner.class)
public class ChatImageViewerTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as a phone is used: lists keep to the bottom
        h.login("alice", "alice123");
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void tappedPhotoOpensInViewerAndIsShownAndSavedOnceDownloaded() throws Exception {
        // LogType 20 (a file that is a picture), 22 (a video) and 21 (a picture), as the app sends them
        byte[] first = png(300, 200), second = png(640, 480);
        long k1 = FileRequests.addFile(h.server, 102, "first.png", first);
        long clip = FileRequests.addFile(h.server, 102, "clip.mp4", new byte[5000]);
        long k2 = FileRequests.addFile(h.server, 102, "second.png", second);
        for (long[] k : new long[][]{{k1, 20}, {clip, 22}, {k2, 21}}) {
            h.server.actAs(102, 3210, "{\"RoomKey\":501,\"Contents\":\"photo\",\"LogType\":" + k[1] + ",\"FileKey\":" + k[0] + "}");
        }
        ActivityChat chat = (ActivityChat) h.open(new Intent(h.app, ActivityChat.class).putExtra("RoomKey", 501L));
        File thumb = new File(FilePaths.getChatFileDirectoryOrThumbnail(501, true) + k2);
        assertTrue(h.waitFor(() -> thumb.exists() && AppHarness.rows(chat.chatList).contains("|clip.mp4|"), 20000));

        // the second photo's row, once its thumbnail is there, opens the viewer on that photo
        View row = chat.chatList.getAdapter().getView(chat.chatList.getAdapter().getCount() - 1, null, chat.chatList);
        assertTrue(row.findViewById(R.id.ivImage).performClick());
        ActivityChatImagePager viewer = (ActivityChatImagePager) h.open(h.next(ActivityChatImagePager.class, 5000));
        ViewPager pager = viewer.findViewById(R.id.vp_ChatImage);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // the full image comes down into the room's folder and the page shows it with the save button
        File full = new File(FilePaths.getChatFileDirectoryOrThumbnail(501, false) + k2);
        View page = ((ChatImagePagerAdapter) pager.getAdapter()).getViewCache().get(1);
        assertTrue(h.waitFor(() -> page.findViewById(R.id.ivImage).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.llLoading).getVisibility() == View.GONE
                && viewer.findViewById(R.id.ivDownload).getVisibility() == View.VISIBLE, 20000));
        assertArrayEquals(second, Files.readAllBytes(full.toPath()));

        // a double tap zooms the shown image in
        ImageView image = page.findViewById(R.id.ivImage);
        assertTrue(h.waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 640, 10000));
        float before = scale(image);
        long t = SystemClock.uptimeMillis();
        for (int tap = 0; tap < 2; tap++, t += 100) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        assertTrue(h.waitFor(() -> scale(image) > before * 1.5f, 5000));

        // save: a copy under the file's name in Download, and the toast says so
        viewer.findViewById(R.id.ivDownload).performClick();
        h.pump();
        assertArrayEquals(second, Files.readAllBytes(new File(FilePaths.getDownloadPath(), "second.png").toPath()));
        assertEquals(viewer.getString(R.string.Notification_File_Download_Content), ShadowToast.getTextOfLatestToast());
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }
}
