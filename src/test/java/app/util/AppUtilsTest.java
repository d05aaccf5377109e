/*
 * Pins the exact text the app shows for file sizes, list dates, picked-file paths, search initials
 * and file-type codes. It runs under Robolectric so that Uri parsing and content-provider queries
 * work. The nested MediaProvider answers every query with one _data row, which gives the
 * content-URI path case a known result.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;

import java.util.Calendar;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {

    @BeforeClass
    public static void useUsLocale() {
        // A fixed US locale keeps the "PM" marker and the "." decimal separator the same on every
        // machine.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void fileSizesAndListDatesAreFormattedForTheRows() {
        GalleryRepository sizes = GalleryRepository.getInstance();
        assertEquals("0.0 KB", sizes.formatFileSize(0));
        assertEquals("1.0 KB", sizes.formatFileSize(500));
        assertEquals("2.0 KB", sizes.formatFileSize(1500));
        // 5,500,000 bytes is expected as "5.2 MB", not 5.5, so the MB unit here is larger than a
        // million bytes.
        assertEquals("5.2 MB", sizes.formatFileSize(5500000));

        Calendar today = Calendar.getInstance();
        // A time on today's date is expected as the time alone, marker first in 12-hour form:
        // 15:07 becomes "PM 03:07".
        today.set(Calendar.HOUR_OF_DAY, 15);
        today.set(Calendar.MINUTE, 7);
        assertEquals("PM 03:07", AppUtils.formatDateOrTime(today.getTimeInMillis()));
        Calendar older = Calendar.getInstance();
        older.set(2020, Calendar.MARCH, 4, 15, 7);
        // A time on another day shows the date alone with dots; formatTimestamp gives the date and
        // the time together.
        assertEquals("2020.03.04", AppUtils.formatDateOrTime(older.getTimeInMillis()));
        assertEquals("2020.03.04 PM 03:07", AppUtils.formatTimestamp(older.getTimeInMillis()));
    }

    @Test
    public void pickedFileUrisResolveToPaths() {
        Robolectric.setupContentProvider(MediaProvider.class, "media.test");
        assertEquals("/sdcard/a.jpg", AppUtils.getPathFromUri(ApplicationProvider.getApplicationContext(), Uri.parse("file:///sdcard/a.jpg")));
        // A content URI resolves through the provider's _data column, and an authority with no
        // provider yields null.
        assertEquals("/sdcard/DCIM/b.png", AppUtils.getPathFromUri(ApplicationProvider.getApplicationContext(), Uri.parse("content://media.test/images/9")));
        assertNull(AppUtils.getPathFromUri(ApplicationProvider.getApplicationContext(), Uri.parse("content://unknown.test/x")));
    }

    @Test
    public void searchInitialsAndFileKinds() {
        // Hangul syllables become their initial consonants, while the space and Latin letters pass
        // through unchanged.
        assertEquals("ㅎㄱㄷ kim", AppUtils.toChosungString("홍길동 kim"));
        // The directory and dot are dropped and the extension is lower-cased.
        assertEquals("pdf", AppUtils.getFileExtension("/down/Report.PDF"));
        assertEquals(7, AppUtils.getFileTypeCode(AppUtils.getFileExtension("photo.jpeg")));
        // A name with no extension maps to code 0.
        assertEquals(0, AppUtils.getFileTypeCode(AppUtils.getFileExtension("README")));
    }

    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and selection, and always returns the same single row.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{"/sdcard/DCIM/b.png"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}
