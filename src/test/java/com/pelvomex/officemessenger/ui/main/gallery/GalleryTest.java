/*
 * Tests the photo picker against a stub media provider that picker() registers under MediaStore's
 * authority after writing 22 small image files and filling Media.IMAGES with them. One test picks
 * by touch and by setItemChecked, checks the 20-pick limit toast and the detail view, and reads
 * the result order. Another checks that back finishes a picker and that the title tap shows the
 * folder list. A third checks that OK does nothing once storage permission is refused. The
 * provider serves rows in IMAGES order, so picks by grid position map to IMAGES indices.
 */
package com.pelvomex.officemessenger.ui.main.gallery;

import static com.pelvomex.officemessenger.AppHarness.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.solution.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The photo picker: the device's images, picked by tapping (20 at most), one shown large, OK returns them in pick order. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The device's media store as the picker reads it: 22 images in one camera folder, newest first. */
    public static class Media extends ContentProvider {
        /**
         * Static and shared: picker() refills it and query() reads it, so the grid's positions
         * match its indices.
         */
        public static final List<File> IMAGES = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Thumbnail queries get an empty cursor with the image-id and path columns, so no
            // thumbnail is ever found.
            if (uri.toString().contains("thumbnails")) {
                return new MatrixCursor(new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA});
            }
            // The cursor takes the caller's projection while every row supplies seven values in a
            // fixed order: id i+1, path, 0, a value that falls with the index (2000000 for the
            // first, 1999979 for the 22nd), size, name and MIME type. The picker's projection has
            // to match that layout.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < IMAGES.size(); i++) {
                File f = IMAGES.get(i);
                c.addRow(new Object[]{i + 1, f.getPath(), 0, 2_000_000 - i, f.length(), f.getName(), "image/png"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; the write methods below do nothing,
            // since the picker only reads.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Built anew for each test and stopped in tearDown.
     */
    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start(); // the app's service bound, as every screen expects
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void tapToPickAtMostTwentyShowOneLargeAndReturnThemInOrder() throws Exception {
        ActivityGallery gallery = picker();
        MultiSelectGridView grid = gallery.findViewById(R.id.grid_gallery);
        // All 22 provider rows reach the grid.
        assertEquals(22, grid.getAdapter().getCount());

        // tap the 3rd, then the 1st image: picked in that order; OK shows the count
        tap(grid, 2);
        tap(grid, 0);
        // Position 2 was tapped first and position 0 second, so two picks are held in that order.
        assertEquals(2, gallery.galleryAdapter.getSelectedCount());
        // A picked cell's first child gets a ColorDrawable background; an unpicked one has none.
        assertTrue(((ViewGroup) grid.getChildAt(2)).getChildAt(0).getBackground() instanceof ColorDrawable); // picked
        assertFalse(((ViewGroup) grid.getChildAt(1)).getChildAt(0).getBackground() instanceof ColorDrawable);
        // The send label reads the pick count, a space and the OK text: "2 " plus OK here.
        assertEquals("2 " + gallery.getString(R.string.Common_OK), ((android.widget.TextView) gallery.getSupportActionBar().getCustomView().findViewById(R.id.tvSend)).getText().toString());

        // 20 at most: the 21st pick is refused with a notice
        for (int i = 3; i < 21; i++) grid.setItemChecked(i, true);
        assertEquals(20, gallery.galleryAdapter.getSelectedCount());
        grid.setItemChecked(21, true);
        // Idling the main looper lets the refusal toast post before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(20, gallery.galleryAdapter.getSelectedCount());
        // The 21st pick is not counted and the max-count notice is the latest toast.
        assertEquals(gallery.getString(R.string.gallery_max_count), ShadowToast.getTextOfLatestToast());

        // one shown large from its row button
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.btn_layout_gallery_item).performClick();
        // Idling lets the detail fragment show after the row button's click.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.fragment_detail).getVisibility());

        // OK returns the picks in pick order
        gallery.getSupportActionBar().getCustomView().findViewById(R.id.tvSend).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // Picks come back as GalleryItems under "data", in pick order: IMAGES[2] first, then
        // IMAGES[0].
        ArrayList<GalleryItem> picked = shadowOf(gallery).getResultIntent().getParcelableArrayListExtra("data");
        assertEquals(20, picked.size());
        assertEquals(Media.IMAGES.get(2).getPath(), picked.get(0).getPath());
        assertEquals(Media.IMAGES.get(0).getPath(), picked.get(1).getPath());
    }

    @Test
    public void oneTapOnTheTitleShowsTheFoldersAndBackLeavesAFreshPicker() throws Exception {
        ActivityGallery gallery = picker();
        // Back on a fresh picker finishes it.
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());

        // A second picker is built from scratch; picker() clears IMAGES first, so there are still
        // 22 images.
        gallery = picker();
        gallery.getSupportActionBar().getCustomView().findViewById(R.id.llTitle).performClick();
        ShadowLooper.idleMainLooper();
        // After one title tap the folder fragment shows the images' folder as a "Camera" entry.
        assertTrue(texts(gallery.findViewById(R.id.fragment_folder)).contains("|Camera|"));
    }

    @Test
    public void okAfterStorageIsRefusedLeavesThePickerOpen() {
        String[] storage = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(h.app).denyPermissions(storage);
        // Built straight through Robolectric, not through h.open, with storage denied on the
        // shadow application.
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, new Intent(h.app, ActivityGallery.class)).setup().get();
        // Request code 1 with result -1, the platform's PERMISSION_DENIED value, reports the
        // refusal.
        gallery.onRequestPermissionsResult(1, storage, new int[]{-1}); // the user refuses
        gallery.getSupportActionBar().getCustomView().findViewById(R.id.tvSend).performClick();
        // OK after the refusal leaves the picker running.
        assertFalse(gallery.isFinishing());
    }

    /** The picker opened on the device's 22 camera images, storage permission granted. */
    private ActivityGallery picker() throws Exception {
        // The images live under the app's external cache in DCIM/Camera.
        File dir = new File(ApplicationProvider.getApplicationContext().getExternalCacheDir(), "DCIM/Camera");
        dir.mkdirs();
        // Cleared so a second call in one test does not grow the list to 44.
        Media.IMAGES.clear();
        for (int i = 0; i < 22; i++) {
            File f = new File(dir, "IMG_" + i + ".png");
            // Three bytes each, the first being the index, so no two files have the same content.
            Files.write(f.toPath(), new byte[]{(byte) i, 1, 2});
            Media.IMAGES.add(f);
        }
        // Registering under MediaStore.AUTHORITY routes the picker's media queries to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (ActivityGallery) h.open(new Intent(h.app, ActivityGallery.class));
    }

    /** A finger down, a hair's move and up on the grid cell of a position. */
    private static void tap(MultiSelectGridView grid, int position) {
        // getChildAt counts from the first visible cell, so the position is offset by it.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, a 1-pixel move 10 ms later and up at 20 ms, all at the cell's centre, fed straight
        // to the grid's touch handling; idling afterwards runs whatever the gesture posted.
        grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 1, y, 0));
        grid.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 1, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
