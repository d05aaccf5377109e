package com.pelvomex.officemessenger.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.OrganizationCache;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.solution.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import messengerserver.FileRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Transfers as the screens start them (SocketService → RequestSender → ScriptRunnable) against the replacement file server. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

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
    public void chatFileUploadedByOneMemberDownloadsByteForByteForAnother() throws Exception {
        // Bob's file in room 501, downloaded by Alice into the Download folder (3 chunks of at most 65 500 bytes)
        byte[] plan = random(150_000);
        long key = FileRequests.addFile(h.server, 102, "plan.pdf", plan);
        h.server.actAs(102, 3210, "{\"RoomKey\":501,\"Contents\":\"plan.pdf\",\"LogType\":20,\"FileKey\":" + key + "}");
        h.app.startService(new Intent(h.app, SocketService.class).setAction("Intent_File_Download")
                .putExtra("Intent_File_Download_FileKey", key).putExtra("isNoti", false));
        File got = new File(FilePaths.getDownloadPath(), "plan.pdf");
        await(() -> got.length() == plan.length, 20000);
        assertArrayEquals(plan, Files.readAllBytes(got.toPath()));
        assertEquals(4, count("file:2011")); // the first ask + one ack per chunk, then 2012

        // Alice's chat file: 150 000 bytes go up as 65 500 + 65 500 + 19 000, then the room's chat names it
        byte[] report = random(150_000);
        File mine = new File(h.app.getCacheDir(), "report.bin");
        Files.write(mine.toPath(), report);
        h.service().uploadChatFile(501, mine.getPath(), 7, null);
        await(() -> h.server.lastChat(501).has("FileKey") && h.server.lastChat(501).get("MemberKey").getAsLong() == 101, 20000);
        long mineKey = h.server.lastChat(501).get("FileKey").getAsLong();
        assertEquals(3, count("file:2003"));
        assertEquals("report.bin", FileRequests.file(h.server, mineKey).get("FileName").getAsString());
        assertEquals(150_000, FileRequests.file(h.server, mineKey).get("FileSize").getAsLong());
        assertArrayEquals(report, FileRequests.bytes(h.server, mineKey));

        // the same file forwarded (for a new message): a new key with the same bytes
        h.service().forwardFile(mineKey, 3);
        await(() -> FileRequests.file(h.server, mineKey + 1) != null, 10000);
        assertArrayEquals(report, FileRequests.bytes(h.server, mineKey + 1));

        // a reserved message's file: the same download into the Download folder
        h.app.startService(new Intent(h.app, SocketService.class).setAction("Intent_File_Download")
                .putExtra("Intent_File_Download_FileKey", mineKey).putExtra("Reserve", true));
        File back = new File(FilePaths.getDownloadPath(), "report.bin");
        await(() -> back.length() == report.length, 20000);
        assertArrayEquals(report, Files.readAllBytes(back.toPath()));

        // an upload the user stops: the transfer ends after the chunk under way, nothing is kept or sent
        File big = new File(h.app.getCacheDir(), "cancel.bin");
        Files.write(big.toPath(), random(200_000));
        SessionState.addBlockedId(9);
        h.service().uploadChatFile(501, big.getPath(), 9, null);
        await(() -> count("file:2003") == 4, 10000);
        h.waitFor(() -> false, 1000);
        assertEquals(1, count("file:2004"));
        assertEquals(mineKey, h.server.lastChat(501).get("FileKey").getAsLong());

        // an expired file is refused; the app says so and writes nothing
        FileRequests.expireUpTo(h.server, key);
        await(() -> SessionState.getFileDeleteVersion() == key, 10000);
        got.delete();
        h.app.startService(new Intent(h.app, SocketService.class).setAction("Intent_File_Download")
                .putExtra("Intent_File_Download_FileKey", key).putExtra("isNoti", false));
        String expired = h.app.getString(R.string.Notification_File_Download_Content_Expire);
        await(() -> expired.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(got.exists());
    }

    @Test
    public void folderImagesAndPhotosDownloadIntoTheirFolders() throws Exception {
        // a folder: its name, then each of its files on its own connection, into Download/<folder>/
        byte[] a = random(70_000), b = random(10);
        long ka = FileRequests.addFile(h.server, 102, "a.txt", a), kb = FileRequests.addFile(h.server, 102, "b.txt", b);
        long folder = FileRequests.addFolder(h.server, 102, "Specs", ka, kb);
        h.app.startService(new Intent(h.app, SocketService.class).setAction("Intent_Folder_Download").putExtra("Intent_Folder_Download_FolderKey", folder));
        File fa = new File(FilePaths.getDownloadPath() + "Specs/a.txt"), fb = new File(FilePaths.getDownloadPath() + "Specs/b.txt");
        await(() -> fa.length() == a.length && fb.length() == b.length, 20000);
        assertArrayEquals(a, Files.readAllBytes(fa.toPath()));
        assertArrayEquals(b, Files.readAllBytes(fb.toPath()));

        // a chat image: its thumbnail (scaled to 240 px) and the full image stay in the room's chat file folder
        byte[] image = png(800, 400);
        long img = FileRequests.addFile(h.server, 102, "photo.png", image);
        for (boolean thumbnail : new boolean[]{true, false}) {
            h.app.startService(new Intent(h.app, SocketService.class).setAction("Intent_Chat_Image_Download")
                    .putExtra("Intent_Chat_Image_Download_FileKey", img).putExtra("Intent_Chat_Image_Download_RoomKey", 501L)
                    .putExtra("Intent_Chat_Image_Download_Thumbnail", thumbnail));
        }
        File thumb = new File(FilePaths.getChatFileDirectoryOrThumbnail(501, true) + img);
        File full = new File(FilePaths.getChatFileDirectoryOrThumbnail(501, false) + img);
        await(() -> full.length() == image.length && thumb.length() > 0, 20000);
        assertEquals(240, ImageIO.read(thumb).getWidth());
        assertArrayEquals(image, Files.readAllBytes(full.toPath()));

        // Alice's own photo and the room's photo go up; then they come down into the profile folders
        byte[] face = png(300, 300), room = png(200, 100);
        File faceFile = new File(h.app.getCacheDir(), "face.png"), roomFile = new File(h.app.getCacheDir(), "room.png");
        Files.write(faceFile.toPath(), face);
        Files.write(roomFile.toPath(), room);
        h.service().uploadMemberProfile(faceFile.getPath());
        h.service().uploadRoomProfile(501, roomFile.getPath());
        // (the members are told: each re-syncs the photo lists and drops its cached copies first)
        await(() -> OrganizationCache.getMember(101).isProfile() && count("2200:101") == 2, 20000);
        h.waitFor(() -> false, 500);
        h.app.startService(new Intent(h.app, SocketService.class).setAction("Intent_Chat_Room_ProfileDownload")
                .putExtra("Intent_Chat_Room_ProfileDownload_RoomKey", 501L));
        File roomPhoto = new File(FilePaths.getRoomProfilePath() + "501");
        await(() -> roomPhoto.length() > 0, 20000);
        assertEquals(200, ImageIO.read(roomPhoto).getWidth());
        h.service().onStartCommand(new Intent("Intent_Member_ProfileDownload").putExtra("Intent_Member_ProfileDownload_MemberKey", 101L)
                .putExtra("Intent_Member_ProfileDownload_Thumbnail", false), 0, 1);
        File facePhoto = new File(FilePaths.getMemberProfilePath() + "alice");
        await(() -> facePhoto.length() == face.length, 20000);
        assertArrayEquals(face, Files.readAllBytes(facePhoto.toPath()));
    }

    private void await(BooleanSupplier condition, long millis) {
        assertTrue(h.server.requests().toString(), h.waitFor(condition, millis));
    }

    private long count(String request) {
        return h.server.requests().stream().filter(request::equals).count();
    }

    /** n bytes of a fixed pseudo-random pattern (seeded by n). */
    public static byte[] random(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    /** A black PNG of that size. */
    public static byte[] png(int w, int hgt) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
