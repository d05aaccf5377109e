/*
 * Drives the chat screen for room 501 as alice and sends three files through the add-file popup: a
 * picture picked in the gallery, a photo the camera writes into the file the app named, and a
 * video whose location the camera hands back. After each send, the test checks the fake server's
 * newest chat in the room by its FileKey, and for the camera files it also checks the stored
 * bytes. The steps must run in this order, because each camera step waits for a FileKey different
 * from the one before. The room is then reopened to check the rows that are rebuilt from history
 * and the image viewer.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import static com.pelvomex.officemessenger.socket.FileTransferTest.png;
import static com.pelvomex.officemessenger.socket.FileTransferTest.random;
import static com.pelvomex.officemessenger.ui.memberprofile.MemberProfileTest.chooseDialogItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.gallery.ActivityGallery;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryTest;
import com.pelvomex.officemessenger.ui.main.gallery.MultiSelectGridView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import messengerserver.FileRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The room's add-file popup: a gallery picture, and the camera app (played here) writing a photo or handing back a
 * video; each goes to the room and shows there as its row (picture / video), also when the room is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSendTest {

    /**
     * Created in setUp and stopped in tearDown, so each test gets its own app (h.app) and server
     * (h.server).
     */
    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
        h.login("alice", "alice123");
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void galleryPictureCameraPhotoAndVideoAreSentToTheRoomAndShowThere() throws Exception {
        // The wait on a seeded chat makes sure the history is on screen before anything is added,
        // so the last adapter row read later is the upload itself.
        ActivityChat chat = (ActivityChat) h.open(new Intent(h.app, ActivityChat.class).putExtra("RoomKey", 501L));
        assertTrue(h.waitFor(() -> AppHarness.rows(chat.chatList).contains("|The build is green again.|"), 10000));

        // gallery: the picked picture goes out; while it does, its row shows its name and percent
        File pic = new File(h.app.getExternalCacheDir(), "pic.png");
        Files.write(pic.toPath(), png(300, 200));
        // IMAGES is cleared and then given only this file, so the gallery grid shows it at
        // position 0, which setItemChecked(0, true) relies on.
        GalleryTest.Media.IMAGES.clear();
        GalleryTest.Media.IMAGES.add(pic);
        // Registers GalleryTest.Media under the MediaStore authority, so the gallery's media
        // queries read the IMAGES list.
        Robolectric.setupContentProvider(GalleryTest.Media.class, MediaStore.AUTHORITY);
        chat.findViewById(R.id.llAddFile).performClick();
        h.pump();
        shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.llAddFile_Photo).performClick();
        // The gallery request is taken from the shadow instead of being launched, so the test can
        // open it itself and answer it.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        ActivityGallery gallery = (ActivityGallery) h.open(pick.intent);
        ((MultiSelectGridView) gallery.findViewById(R.id.grid_gallery)).setItemChecked(0, true);
        gallery.getSupportActionBar().getCustomView().findViewById(R.id.tvSend).performClick();
        // Hands the gallery's own result intent back to the chat with RESULT_OK, as the system
        // would on return.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        // Row texts are joined between pipes; the regex accepts, for example, "|pic.png|37%|": the
        // name first, then a whole-number percent.
        String sending = AppHarness.texts(chat.chatList.getAdapter().getView(chat.chatList.getAdapter().getCount() - 1, null, chat.chatList));
        assertTrue(sending, sending.matches("\\|pic\\.png\\|\\d+%\\|"));
        assertTrue(h.waitFor(() -> h.server.lastChat(501).has("FileKey") && h.server.lastChat(501).get("MemberKey").getAsLong() == 101, 20000));
        // Kept because the photo step waits for a different FileKey and the last step finds the
        // picture's thumbnail by this key.
        long picKey = h.server.lastChat(501).get("FileKey").getAsLong();

        // photo: the camera writes into the file the app named (through its FileProvider)
        ShadowActivity.IntentForResult photo = camera(chat, R.string.Chat_Chat_AddFile_Camera_Photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        byte[] shot = random(90_000);
        // Writing 90,000 random bytes through the content resolver into the EXTRA_OUTPUT URI plays
        // the camera, and the server copy can then be compared byte for byte.
        try (OutputStream out = h.app.getContentResolver().openOutputStream(photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(shot);
        }
        // The result carries no data, so the app has to read the file it named itself.
        shadowOf(chat).receiveResult(photo.intent, Activity.RESULT_OK, null);
        assertTrue(h.waitFor(() -> h.server.lastChat(501).get("FileKey").getAsLong() != picKey, 20000));
        assertArrayEquals(shot, FileRequests.bytes(h.server, h.server.lastChat(501).get("FileKey").getAsLong()));

        // video: the camera hands back where it saved the clip
        ShadowActivity.IntentForResult video = camera(chat, R.string.Chat_Chat_AddFile_Camera_Video);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        File clip = new File(h.app.getCacheDir(), "clip.mp4");
        byte[] film = random(70_000);
        Files.write(clip.toPath(), film);
        // Read before the result is delivered, so the wait below can tell the video's chat apart
        // from the photo's.
        long photoKey = h.server.lastChat(501).get("FileKey").getAsLong();
        shadowOf(chat).receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertTrue(h.waitFor(() -> h.server.lastChat(501).has("FileKey") && h.server.lastChat(501).get("FileKey").getAsLong() != photoKey, 20000));
        // The server's FileName must match the name at the end of the returned file URI.
        assertEquals("clip.mp4", FileRequests.file(h.server, h.server.lastChat(501).get("FileKey").getAsLong()).get("FileName").getAsString());
        assertArrayEquals(film, FileRequests.bytes(h.server, h.server.lastChat(501).get("FileKey").getAsLong()));

        // the room opened again: the video's row names it, and the gallery picture's row opens the viewer on it
        chat.finish();
        ActivityChat again = (ActivityChat) h.open(new Intent(h.app, ActivityChat.class).putExtra("RoomKey", 501L));
        // The thumbnail path is the room's thumbnail directory string with picKey appended;
        // waiting for it means the picture row can open the viewer when tapped.
        File thumb = new File(FilePaths.getChatFileDirectoryOrThumbnail(501, true) + picKey);
        assertTrue(h.waitFor(() -> AppHarness.rows(again.chatList).contains("|clip.mp4|") && thumb.exists(), 20000));
        // The last three rows are the picture, the photo and the video, so count - 3 is the
        // gallery picture's row.
        View row = again.chatList.getAdapter().getView(again.chatList.getAdapter().getCount() - 3, null, again.chatList); // picture, photo, video
        assertTrue(row.findViewById(R.id.ivImage).performClick());
        ActivityChatImagePager viewer = (ActivityChatImagePager) h.open(h.next(ActivityChatImagePager.class, 5000));
        assertEquals(0, ((ViewPager) viewer.findViewById(R.id.vp_ChatImage)).getCurrentItem());
    }

    /** Opens the add-file popup, taps the camera and picks photo or video; returns what the app asked the camera for. */
    private ShadowActivity.IntentForResult camera(ActivityChat chat, int choice) {
        // Each pump lets the popup, and then the choice dialog, appear before it is read or
        // tapped.
        chat.findViewById(R.id.llAddFile).performClick();
        h.pump();
        View popup = shadowOf(h.app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.llAddFile_Camera).performClick();
        h.pump();
        // The photo or video entry is chosen by its label text from the string resource passed in.
        chooseDialogItem(chat.getString(choice));
        h.pump();
        return shadowOf(chat).getNextStartedActivityForResult();
    }
}
