/*
 * Static helpers for the messenger app. The image helpers check for a local file and, if it
 * exists, load it into a view through Glide with a cache signature tied to the file's modification
 * time. If the file is missing, they start SocketService with a download intent, and SessionState
 * decides whether the download is still allowed. The other helpers decode, scale, rotate and
 * circle-crop bitmaps, and open files and URLs through Android intents. They also strip HTML,
 * compare sort keys with Hangul first, pull out @-mentions, compress text with zlib and Base64,
 * build date headers, delete or move files, hide the keyboard and upload logs in the background.
 * TextUtil holds no fields; the context comes from OMMan and session values from SessionState.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;

import app.util.HttpClient;
import app.util.LogUtils;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.pelvomex.officemessenger.projectlib.custom.DocToImageConvert1;
import com.pelvomex.officemessenger.projectlib.state.InputFileHolder;
import com.pelvomex.officemessenger.projectlib.state.OrganizationMember;
import com.pelvomex.officemessenger.socket.SocketService;
import com.pelvomex.officemessenger.solution.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import uk.co.senab.photoview.PhotoViewAttacher;
import app.util.AppUtils;

public class TextUtil {
    public static void openFile(Context context, String fullPath) {
        File file = new File(fullPath);

        // The VIEW intent carries the file's MIME type from AppUtils so the chooser only lists
        // apps that handle that type.
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(OMMan.getAppContext(), "com.pelvomex.officemessenger.solution.provider", file);
            i.setDataAndType(uri,
                    AppUtils.getMimeType(fullPath));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            i.setDataAndType(Uri.fromFile(file),
                    AppUtils.getMimeType(fullPath));
        }

        // The ".url" branch runs only when OFFICE_MESSENGER_SOLUTION sits third in AppType's
        // declaration order. In that case the file goes to DocToImageConvert1 by its absolute path
        // instead of the chooser.
        if (file.getName().toLowerCase().endsWith(".url") && 2 == AppType.OFFICE_MESSENGER_SOLUTION.ordinal()) {
            Intent intent = new Intent(context, DocToImageConvert1.class);
            intent.putExtra("filename", file.getAbsolutePath());
            context.startActivity(intent);
        } else {
            // The chooser has a null title, so the platform's default chooser title is shown.
            context.startActivity(Intent.createChooser(i, null));
        }
    }

    /**
     * Returns true once a Glide load has been started for an existing file, and false when the
     * file is absent. In the false case nothing is requested, unlike the profile loaders below.
     */
    public static boolean loadCachedImage(AppCompatImageView imageView, long memberKey, String fullPath) {
        File imageFile = new File(fullPath);
        if (imageFile.exists()) {
            BitmapTypeRequest<File> builder = Glide.with(OMMan.getAppContext())
                    .load(imageFile).asBitmap();
            // Adding lastModified to the signature makes Glide treat a rewritten file at the same
            // path as a new image instead of serving the old cached bitmap.
            builder.signature(new StringSignature(imageFile.getPath() + imageFile.lastModified()));
            // Using the view's current drawable as the placeholder keeps the previous picture
            // visible while the new one decodes, so the view does not flash blank.
            builder.placeholder(imageView.getDrawable());
            builder.dontTransform();
            builder.dontAnimate();
            builder.into(imageView);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The roomKey is looked up as a member first. A cached member with a profile gets that
     * thumbnail, circle-cropped. A cached member without a profile ends with the launcher icon. A
     * room with no cached member uses the profile thumbnail path built from memberKey and roomKey.
     * Any decode failure also falls back to the launcher icon, so the result is never null unless
     * the resource decode fails.
     */
    public static Bitmap getRoomThumbnail(long memberKey, long roomKey) {
        Bitmap bm = null;
        OrganizationMember partner = OrganizationCache.getMember(roomKey);
        if (partner != null) {
            if (partner.isProfile()) {
                // The thumbnail URL is passed to loadBitmap, which reads it as a local file path;
                // a value that is not an existing file yields null and leads to the launcher icon.
                bm = TextUtil.loadBitmap(partner.getThumbnailUrl());
                if (bm != null) {
                    bm = toCircleBitmap(bm);
                }
            }
        } else {
            String bmp = FilePaths.getProfileThumbnailPath(memberKey, roomKey);
            bm = TextUtil.loadBitmap(bmp);
            if (bm != null) {
                bm = toCircleBitmap(bm);
            }
        }
        if (bm == null) {
            bm = BitmapFactory.decodeResource(OMMan.getAppContext().getResources(), R.mipmap.ic_launcher);
        }
        return bm;
    }

    /**
     * Loads into a PhotoViewUpdateTarget so the zoom attacher can react to the new bitmap. A
     * missing file triggers a full-size (non-thumbnail) chat image download.
     */
    public static boolean loadImageWithZoom(AppCompatImageView imageView, String fullPath, long roomKey, long fileKey, PhotoViewAttacher photoViewAttacher) {
        File imageFile = new File(fullPath);
        if (imageFile.exists()) {
            BitmapTypeRequest<File> builder = Glide.with(OMMan.getAppContext())
                    .load(imageFile).asBitmap();
            builder.signature(new StringSignature(imageFile.getPath() + imageFile.lastModified()));
            builder.placeholder(imageView.getDrawable());
            builder.dontTransform();
            builder.dontAnimate();
            builder.into(new PhotoViewUpdateTarget(imageView, photoViewAttacher));
            return true;
        } else {
            // File keys at or below SessionState's file delete version are treated as gone, so no
            // download is requested for them. For example, with a delete version of 500, fileKey
            // 500 is skipped and 501 is fetched.
            if (fileKey > SessionState.getFileDeleteVersion()) {
                Intent intent = new Intent(OMMan.getAppContext(), SocketService.class);
                intent.setAction("Intent_Chat_Image_Download");
                intent.putExtra("Intent_Chat_Image_Download_FileKey", fileKey);
                intent.putExtra("Intent_Chat_Image_Download_RoomKey", roomKey);
                intent.putExtra("Intent_Chat_Image_Download_Thumbnail", false);
                OMMan.getAppContext().startService(intent);
            }
            return false;
        }
    }

    public static boolean loadMemberProfileImage(AppCompatImageView imageView, long memberKey, String fullPath) {
        // Forwards with a fileSize of 300.
        return loadMemberProfileImage(imageView, memberKey, fullPath, 300);
    }

    public static boolean loadMemberProfileImage(AppCompatImageView imageView, long memberKey, String fullPath, int fileSize) {
        File imageFile = new File(fullPath);
        if (imageFile.exists()) {
            BitmapTypeRequest<File> builder = Glide.with(OMMan.getAppContext())
                    .load(imageFile).asBitmap();
            builder.signature(new StringSignature(imageFile.getPath() + imageFile.lastModified()));
            builder.placeholder(imageView.getDrawable());
            builder.dontTransform();
            builder.dontAnimate();
            builder.into(new PhotoViewSetupTarget(imageView));
            return true;
        } else {
            // Each call with a missing file starts another SocketService request. Nothing here
            // checks whether a profile download is already pending.
            Intent intent = new Intent(OMMan.getAppContext(), SocketService.class);
            intent.setAction("Intent_Member_ProfileDownload");
            intent.putExtra("Intent_Member_ProfileDownload_MemberKey", memberKey);
            intent.putExtra("Intent_Member_ProfileDownload_Thumbnail", false);
            OMMan.getAppContext().startService(intent);
            return false;
        }
    }

    /**
     * Same as loadMemberProfileImage but loads straight into the view and, on a miss, asks for the
     * thumbnail variant (thumbnail extra true).
     */
    public static boolean loadMemberProfileThumbnail(AppCompatImageView imageView, long memberKey, String fullPath) {
        File imageFile = new File(fullPath);
        if (imageFile.exists()) {
            BitmapTypeRequest<File> builder = Glide.with(OMMan.getAppContext())
                    .load(imageFile).asBitmap();
            builder.signature(new StringSignature(imageFile.getPath() + imageFile.lastModified()));
            builder.placeholder(imageView.getDrawable());
            builder.dontTransform();
            builder.dontAnimate();
            builder.into(imageView);
            return true;
        } else {
            Intent intent = new Intent(OMMan.getAppContext(), SocketService.class);
            intent.setAction("Intent_Member_ProfileDownload");
            intent.putExtra("Intent_Member_ProfileDownload_MemberKey", memberKey);
            intent.putExtra("Intent_Member_ProfileDownload_Thumbnail", true);
            OMMan.getAppContext().startService(intent);
            return false;
        }
    }

    /**
     * Paints an opaque oval over the full bounds, then draws the source with SRC_IN so only pixels
     * inside the oval survive. A non-square bitmap becomes an ellipse, not a circle. The input
     * bitmap is recycled, so callers must use only the returned one.
     */
    private static Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff888888;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to fully transparent first leaves everything outside the oval transparent in
        // the ARGB_8888 output.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();
        return output;
    }

    /**
     * Rotates about the centre. Because createBitmap with a matrix computes the rotated bounds, 90
     * and 270 degrees swap width and height. A zero rotation or null input returns the argument
     * untouched.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if ((rotation != 0) && (bitmap != null)) {
            Matrix matrix = new Matrix();
            matrix.setRotate(
                    rotation, ((float) bitmap.getWidth()) / 2.0F,
                    ((float) bitmap.getHeight()) / 2.0F
            );
            try {
                Bitmap rotated = Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true
                );
                // The source is recycled only when a new bitmap was made, since createBitmap can
                // return the same instance.
                if (bitmap != rotated) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            } catch (OutOfMemoryError ignore) {
            }
        }
        return bitmap;
    }

    // Decodes the file scaled down to at most 1024 (isSmall) or 2048 pixels per side and applies the EXIF rotation.
    private static Bitmap decodeScaledBitmap(String filePath, boolean isSmall) {
        File file = new File(filePath);
        if (!file.exists()) return null;
        Bitmap bitmap;
        int maxSize = 2048;
        if (isSmall) {
            maxSize = 1024;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, without allocating pixels, to choose a
            // power-of-two sample size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            if (options.outHeight > maxSize || options.outWidth > maxSize) {
                // The sample size is 2 raised to round(log2(largest side / maxSize)). For example,
                // 2500x2000 with maxSize 1024 gives log2(2.44)=1.29, which rounds to 1, so the
                // sample size is 2 and the decode is 1250x1000. The resize below then trims it to
                // 1024x819.
                options.inSampleSize = (int) Math.pow(
                        2d, (int) Math.round(Math.log(maxSize / (double) Math.max(options.outHeight,
                                options.outWidth)) / Math.log(0.5)));
            }
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } else {
            // Without isSmall the whole image is decoded at full size, and only the resize below
            // limits it to 2048 per side.
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        if (bitmap == null) return null;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        // The longer side is pinned to maxSize and the other is scaled by the same factor, keeping
        // the aspect ratio. A square image takes the width branch, which gives the same result.
        if (height > maxSize || width > maxSize) {
            int scaledWidth = width;
            int scaledHeight = height;

            float anchor;
            if (height > width) {
                anchor = (float) maxSize / height;
                scaledHeight = maxSize;
                scaledWidth = (int) (anchor * width);
            } else {
                anchor = (float) maxSize / width;
                scaledWidth = maxSize;
                scaledHeight = (int) (anchor * height);
            }

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            bitmap = scaledBitmap;
        }

        // The EXIF orientation is read from the file again, because BitmapFactory ignores it and
        // the decoded pixels are unrotated.
        return rotateBitmap(bitmap, getImageRotation(filePath));
    }

    /**
     * Always uses the full-size path (isSmall false), so results can be up to 2048 pixels per
     * side. It decodes on the calling thread.
     */
    public static Bitmap loadBitmap(String filePath) {
        return decodeScaledBitmap(filePath, false);
    }

    /**
     * On a miss this requests the room profile image. The fileKey argument is what goes out under
     * the room-key extra.
     */
    public static boolean loadRoomImage(AppCompatImageView imageView, long fileKey, String fullPath, int fileSize) {
        File imageFile = new File(fullPath);
        if (imageFile.exists()) {
            BitmapTypeRequest<File> builder = Glide.with(OMMan.getAppContext())
                    .load(imageFile).asBitmap();
            builder.signature(new StringSignature(imageFile.getPath() + imageFile.lastModified()));
            builder.placeholder(imageView.getDrawable());
            builder.dontTransform();
            builder.dontAnimate();
            builder.into(imageView);
            return true;
        } else {
            Intent intent = new Intent(OMMan.getAppContext(), SocketService.class);
            intent.setAction("Intent_Chat_Room_ProfileDownload");
            intent.putExtra("Intent_Chat_Room_ProfileDownload_RoomKey", fileKey);
            OMMan.getAppContext().startService(intent);
            return false;
        }
    }

    /**
     * Decodes synchronously on the caller's thread. A hit is shown immediately through a Universal
     * Image Loader ImageViewAware and returns true.
     */
    public static boolean loadRoomImage(AppCompatImageView imageView, String filePath, long roomKey, long fileKey, boolean isThumbnail) {
        Bitmap roomImage = TextUtil.loadBitmap(filePath);
        if (roomImage != null) {
            ImageViewAware roomImageDisplayer = new ImageViewAware(imageView, false);
            roomImageDisplayer.setImageBitmap(roomImage);
            return true;
        }

        if (fileKey <= SessionState.getFileDeleteVersion()) return false;

        // SessionState tracks requested file keys, so repeated binds of the same missing image
        // send only one thumbnail download request.
        if (!SessionState.isImageDownloadRequested(fileKey)) {
            Intent intent = new Intent(OMMan.getAppContext(), SocketService.class);
            intent.setAction("Intent_Chat_Image_Download");
            intent.putExtra("Intent_Chat_Image_Download_FileKey", fileKey);
            intent.putExtra("Intent_Chat_Image_Download_RoomKey", roomKey);
            intent.putExtra("Intent_Chat_Image_Download_Thumbnail", true);
            OMMan.getAppContext().startService(intent);
        }

        return false;
    }

    /**
     * Maps AppUtils' file type codes 1 to 15 to large icons, and any other code to the generic
     * icon. getFileIconSmall uses the same numbering, so the two switches must change together.
     */
    public static int getFileIconLarge(String url) {
        int type = AppUtils.getFileTypeCode(url);
        switch (type) {
            case 1:
                return R.drawable.b_file_ppt;
            case 2:
                return R.drawable.b_file_word;
            case 3:
                return R.drawable.b_file_xls;
            case 4:
                return R.drawable.b_file_han;
            case 5:
                return R.drawable.b_file_pdf;
            case 6:
                return R.drawable.b_file_txt;
            case 7:
                return R.drawable.b_file_img;
            case 8:
                return R.drawable.b_file_vod;
            case 9:
                return R.drawable.b_file_mp3;
            case 10:
                return R.drawable.b_file_psd;
            case 11:
                return R.drawable.b_file_ai;
            case 12:
                return R.drawable.b_file_html;
            case 13:
                return R.drawable.b_file_css;
            case 14:
                return R.drawable.b_file_folder;
            case 15:
                return R.drawable.b_file_zip;
            default:
                return R.drawable.b_file_etc;
        }
    }

    public static int getFileIconSmall(String url) {
        int type = AppUtils.getFileTypeCode(url);
        switch (type) {
            case 1:
                return R.drawable.s_file_ppt;
            case 2:
                return R.drawable.s_file_word;
            case 3:
                return R.drawable.s_file_xls;
            case 4:
                return R.drawable.s_file_han;
            case 5:
                return R.drawable.s_file_pdf;
            case 6:
                return R.drawable.s_file_txt;
            case 7:
                return R.drawable.s_file_img;
            case 8:
                return R.drawable.s_file_vod;
            case 9:
                return R.drawable.s_file_mp3;
            case 10:
                return R.drawable.s_file_psd;
            case 11:
                return R.drawable.s_file_ai;
            case 12:
                return R.drawable.s_file_html;
            case 13:
                return R.drawable.s_file_css;
            case 14:
                return R.drawable.s_file_folder;
            case 15:
                return R.drawable.s_file_zip;
            default:
                return R.drawable.s_file_etc;
        }
    }

    /**
     * Reports a tag when removing every "<...>" run with at least one character inside changes the
     * string. "a<b>c" counts, and so does "1 < 2 > 0"; "<>" alone does not. Null and "" give
     * false.
     */
    public static boolean containsHtmlTags(String html) {
        if (html == null || html.equals("")) {
            return false;
        }

        if (html.equals(html.replaceAll("<[^>]+>", ""))) {
            return false;
        } else {
            return true;
        }
    }

    public static String stripHtml(String html) {
        if (html != null && !html.equals("")) {
            // Tags are removed before entities are decoded, so an encoded "&lt;b&gt;" survives as
            // the text "<b>". "&amp;" is decoded last, so "&amp;lt;" ends as "&lt;" and not "<".
            // Null or empty input returns "".
            return html.replaceAll("<[^>]+>", "").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&nbsp;", " ").replaceAll("&amp;", "&");
        }
        return "";
    }

    public static void uploadLogInBackground(String payload) {
        new LogDumpTask(payload).execute();
    }

    /**
     * Only isFinishing is checked; a null activity throws.
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity.isFinishing()) {
            return false;
        } else {
            return true;
        }
    }

    public static void openUrlInBrowser(Context context, String url) {
        if (!url.contains("http://") && !url.contains("https://")) {
            url = String.format("http://%s", url);
        }

        if (url.contains("OMUrl")) {
            url = url.replace("OMUrl", FilePaths.host);
        }

        // Each session placeholder is replaced only where it directly follows "=", as in a query
        // value like "?c=OMCompanyCode". String.replace swaps every such occurrence.
        url = url.replace("=OMCompanyCode", "=" + SessionState.getCompanyCode());

        url = url.replace("=OMMemberID", "=" + SessionState.getMemberId());

        url = url.replace("=OMDevice", "=" + "Android");

        url = url.replace("=OMClientVersion", "=" + AppUtils.getAppVersionName(context));

        // The stored password is encrypted with CryptoHelper and placed into the URL as returned,
        // with no URL encoding here.
        url = url.replace("=OMAESPassword", "=" + new CryptoHelper().encryptString(SessionState.getPasswordText()));

        Intent webIntent = new Intent("android.intent.action.VIEW");
        Uri webUri = Uri.parse(url);
        webIntent.setData(webUri);
        context.startActivity(webIntent);
    }

    /**
     * The character-class helpers below feed compareSortKeys. Each pair test is symmetric, so
     * argument order does not change the result.
     */
    private static boolean isDigitLatinPair(char c1, char c2) {
        if ((isDigit(c1) && isLatinLetter(c2)) || (isLatinLetter(c1) && isDigit(c2))) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isLatinLetter(char c) {
        if (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z')) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isDigit(char c) {
        if ('0' <= c && c <= '9') {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isLatinHangulPair(char c1, char c2) {
        if ((isLatinLetter(c1) && isHangul(c2)) || (isHangul(c1) && isLatinLetter(c2))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Covers U+AC00 to U+D7A3, the precomposed Hangul syllable block. Standalone jamo fall outside
     * it.
     */
    private static boolean isHangul(char c) {
        int codeLower = Integer.parseInt("AC00", 16);
        int codeUpper = Integer.parseInt("D7A3", 16);
        if (codeLower <= c && c <= codeUpper) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isDigitHangulPair(char c1, char c2) {
        if ((isDigit(c1) && isHangul(c2)) || (isHangul(c1) && isDigit(c2))) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isHangulSymbolPair(char c1, char c2) {
        if ((isHangul(c1) && isSymbol(c2)) || (isSymbol(c1) && isHangul(c2))) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isLatinSymbolPair(char c1, char c2) {
        if ((isLatinLetter(c1) && isSymbol(c2)) || (isSymbol(c1) && isLatinLetter(c2))) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isDigitSymbolPair(char c1, char c2) {
        if ((isDigit(c1) && isSymbol(c2)) || (isSymbol(c1) && isDigit(c2))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * These four ranges together are all printable ASCII punctuation; space, letters and digits
     * are excluded.
     */
    private static boolean isSymbol(char c) {
        if (('!' <= c && c <= '/') || (':' <= c && c <= '@') || ('[' <= c && c <= '`') || ('{' <= c && c <= '~')) {
            return true;
        } else {
            return false;
        }
    }

    // Ignoring case and spaces, sorts Hangul first, then Latin letters, then digits, then symbols;
    // characters of the same kind are compared by character code.
    public static int compareSortKeys(String a, String b) {
        // Both keys are uppercased in the default locale, and only the ASCII space is removed, so
        // tabs and other whitespace still take part. Null keys throw.
        a = a.toUpperCase().replaceAll(" ", "");
        b = b.toUpperCase().replaceAll(" ", "");

        int compareLength = Math.min(a.length(), b.length());
        for (int i = 0; i < compareLength; i++) {
            char c1 = a.charAt(i);
            char c2 = b.charAt(i);
            if (c1 == c2) continue;

            if (isLatinHangulPair(c1, c2)) {
                // Hangul code points are above Latin letters and digits, so negating the
                // difference puts Hangul first. For "가" against "A", 0xAC00-0x41 is positive, and
                // the negated result is negative.
                return (c1 - c2) * -1;
            } else if (isDigitHangulPair(c1, c2)) {
                return (c1 - c2) * -1;
            } else if (isDigitLatinPair(c1, c2)) {
                // Latin letters have higher codes than digits, so the negated difference orders
                // letters first. 'A' (65) against '1' (49) returns -16.
                return (c1 - c2) * -1;
            } else if (isHangulSymbolPair(c1, c2)) {
                return (c1 - c2) * -1;
            } else if (isLatinSymbolPair(c1, c2)) {
                // For letter or digit against a symbol, a fixed -1 or 1 puts the non-symbol first
                // whatever the codes are.
                if (isLatinLetter(c1) || isDigit(c1)) {
                    return -1;
                } else {
                    return 1;
                }
            } else if (isDigitSymbolPair(c1, c2)) {
                if (isLatinLetter(c1) || isDigit(c1)) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                // Same-class characters, and characters outside these classes such as other
                // scripts, compare by raw code. The result is a signed distance, not just -1, 0 or
                // 1.
                return c1 - c2;
            }
        }

        // When one key is a prefix of the other, the shorter sorts first. "AB" against "ABC"
        // returns -1.
        return a.length() - b.length();
    }

    public static String getSystemLanguage() {
        String language = "";
        // From Android N on, the configuration holds a locale list, and its first entry is the
        // user's top choice. Older versions expose a single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = OMMan.getAppContext().getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            language = OMMan.getAppContext().getResources().getConfiguration().locale.getLanguage();
        }

        return language;
    }

    /**
     * Deflates the UTF-8 bytes with default settings, which gives zlib-wrapped data and not gzip.
     * The result is Base64 without line breaks. decompressBase64 reverses this, and null or empty
     * input gives "".
     */
    public static String compressBase64(String originStr) {
        if (originStr == null || originStr.length() == 0) {
            return "";
        }
        String compressGzipBase64 = "";
        try {
            byte[] originBytes = originStr.getBytes(StandardCharsets.UTF_8);
            Deflater deflater = new Deflater();
            deflater.setLevel(Deflater.DEFAULT_COMPRESSION);
            deflater.setInput(originBytes);
            deflater.finish();
            byte[] buffer = new byte[8192];
            // The buffer starts at the input size, since text usually compresses smaller. It still
            // grows if the output is larger.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(originBytes.length);
            // deflate fills at most 8192 bytes per call, so it loops until the compressor reports
            // all input has been flushed.
            while (!deflater.finished()) {
                int byteCount = deflater.deflate(buffer);
                baos.write(buffer, 0, byteCount);
            }
            baos.close();
            deflater.end();
            byte[] compressBytes = baos.toByteArray();
            compressGzipBase64 = Base64.encodeToString(compressBytes, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        return compressGzipBase64;
    }

    public static String decompressBase64(String compressGzipBase64) {
        try {
            if (compressGzipBase64 == null || compressGzipBase64.isEmpty()) {
                return "";
            } else {
                String decompressStr = "";
                // Base64.DEFAULT accepts wrapped or unwrapped text, so strings from compressBase64
                // (NO_WRAP) decode too. Malformed Base64 throws and is caught below, returning "".
                byte[] compressedBytes = Base64.decode(compressGzipBase64, Base64.DEFAULT);
                Inflater inflater = new Inflater();
                inflater.setInput(compressedBytes);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                while (!inflater.finished()) {
                    int byteCount = inflater.inflate(buffer);
                    // A call that produces nothing while the inflater wants more input or a
                    // dictionary means the data is truncated or incomplete. Throwing here stops
                    // the loop from spinning forever and makes the method return "".
                    if (byteCount == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        throw new DataFormatException();
                    }
                    baos.write(buffer, 0, byteCount);
                }
                baos.close();
                inflater.end();

                // The bytes are decoded with the platform default charset, which on Android is
                // UTF-8, matching what compressBase64 encoded.
                decompressStr = baos.toString();

                return decompressStr;
            }
        } catch (DataFormatException e) {
            e.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Accepts only existing, non-empty files no larger than SessionState's transfer limit. A file
     * exactly at the limit passes.
     */
    public static boolean isFileSizeValid(String fullPath) {
        File file = new File(fullPath);
        if (!file.exists()) return false;
        if (file.length() == 0 || file.length() > SessionState.getFileTransferLimitBytes()) {
            return false;
        } else {
            return true;
        }
    }

    public static String getBluetoothName() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without Bluetooth hardware have no default adapter, which is reported as an
        // empty name.
        if (bluetoothAdapter == null) {
            return "";
        } else {
            return bluetoothAdapter.getName();
        }
    }

    public static int getImageRotation(String fullPath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(fullPath);
        } catch (IOException e) {
            return 0;
        }
        if (exif != null) {
            // Only the three pure rotations map to degrees. Mirrored or transposed orientations, a
            // missing tag (-1) and an unreadable file all give 0, so the image is left unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }
        return 0;
    }

    /**
     * Sends one log payload on a background thread. The pre and post hooks do nothing, and the
     * result is null and not used.
     */
    static class LogDumpTask extends AsyncTask<Integer, Integer, Integer> {
        private final String data;

        LogDumpTask(String data) {
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            // Locale.US keeps the numeric keys in ASCII digits. Only the data field is
            // percent-encoded, because it is free text inside a form-encoded body.
            String payload = String.format(Locale.US, "CompanyKey=%d&" +
                            "MemberKey=%d&" +
                            "Device=%s&" +
                            "Data=%s",
                    SessionState.getCompanyKey(),
                    SessionState.getMemberKey(),
                    "Android",
                    Uri.encode(data));
            HttpClient.post(OMMan.getAppContext(), FilePaths.httpsBaseUrl, "/app/log/dumplog", payload);
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
        }
    }

    public static String formatMessageDate(long timestamp) {
        Calendar chatDate = Calendar.getInstance();
        chatDate.setTime(new Date(timestamp));

        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        // The time fields are zeroed, but only year, month and date are compared below, so the
        // comparison is by calendar day.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        if (today.get(Calendar.YEAR) == chatDate.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == chatDate.get(Calendar.MONTH)
                && today.get(Calendar.DATE) == chatDate.get(Calendar.DATE)) {
            return OMMan.getAppContext().getString(R.string.Message_Header_Today);
        }

        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(new Date());
        // DAY_OF_MONTH with -1 rolls back across month and year boundaries, for example from
        // January 1 to December 31 of the previous year.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        if (yesterday.get(Calendar.YEAR) == chatDate.get(Calendar.YEAR)
                && yesterday.get(Calendar.MONTH) == chatDate.get(Calendar.MONTH)
                && yesterday.get(Calendar.DATE) == chatDate.get(Calendar.DATE)) {
            return OMMan.getAppContext().getString(R.string.Message_Header_YesterDay);
        }

        // Timestamps before midnight six days ago get the week-ago header. The weekday format
        // below is therefore reached only for dates from two to six days back, or for future
        // dates.
        if (TextUtil.isWithinLastWeek(chatDate.getTimeInMillis())) {
            return OMMan.getAppContext().getString(R.string.Message_Header_Weekago);
        }

        String dayOfWeek = "";
        int day = chatDate.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY) {
            dayOfWeek = OMMan.getAppContext().getString(R.string.Message_Header_Sunday);
        } else if (day == Calendar.MONDAY) {
            dayOfWeek = OMMan.getAppContext().getString(R.string.Message_Header_Monday);
        } else if (day == Calendar.TUESDAY) {
            dayOfWeek = OMMan.getAppContext().getString(R.string.Message_Header_Tuesday);
        } else if (day == Calendar.WEDNESDAY) {
            dayOfWeek = OMMan.getAppContext().getString(R.string.Message_Header_Wednesday);
        } else if (day == Calendar.THURSDAY) {
            dayOfWeek = OMMan.getAppContext().getString(R.string.Message_Header_Thursday);
        } else if (day == Calendar.FRIDAY) {
            dayOfWeek = OMMan.getAppContext().getString(R.string.Message_Header_Friday);
        } else if (day == Calendar.SATURDAY) {
            dayOfWeek = OMMan.getAppContext().getString(R.string.Message_Header_Saturday);
        }

        // Calendar.MONTH counts from 0, so 1 is added. A Tuesday, March 5 renders as "03.05(" plus
        // the Tuesday string plus ")".
        return String.format(Locale.getDefault(), "%02d.%02d(%s)",
                chatDate.get(Calendar.MONTH) + 1, chatDate.get(Calendar.DATE), dayOfWeek);
    }

    // True when the time lies before midnight six days ago.
    public static boolean isWithinLastWeek(long timeInMillis) {
        Calendar targetDate = Calendar.getInstance();
        targetDate.setTime(new Date(timeInMillis));

        Calendar fromDate = Calendar.getInstance();
        fromDate.setTime(new Date());
        fromDate.add(Calendar.DAY_OF_MONTH, -6);
        fromDate.set(Calendar.HOUR_OF_DAY, 0);
        fromDate.set(Calendar.MINUTE, 0);
        fromDate.set(Calendar.SECOND, 0);

        // Date.compareTo returns -1, 0 or 1, so comparing with -1 is a strict "earlier than" test.
        return (targetDate.getTime().compareTo(fromDate.getTime()) == -1);
    }

    /**
     * Handles only "content" URIs; any other string returns an empty holder. Opening the stream
     * hands it to the holder, and closing it is left to whoever consumes the holder.
     */
    public static InputFileHolder createFileFromUri(Context context, String fileUri) {
        InputFileHolder inputFile = new InputFileHolder();
        if (fileUri.startsWith("content")) {
            Uri uri = Uri.parse(fileUri);
            try {
                AssetFileDescriptor assetFileDescriptor =
                        context.getContentResolver().openAssetFileDescriptor(uri, "r");
                if (assetFileDescriptor != null) {
                    FileInputStream fileInputStream = assetFileDescriptor.createInputStream();
                    // AssetFileDescriptor reports UNKNOWN_LENGTH (-1) when the provider cannot
                    // give a size, and that value is stored as is.
                    long length = assetFileDescriptor.getLength();
                    inputFile.setLength(length);
                    inputFile.setStream(fileInputStream);
                    inputFile.setName(uri.getLastPathSegment());
                }
            } catch (Exception e) {
                Log.e("File Share ", "Problem creating stream from the assetFileDescriptor." + fileUri, e);
            }
        }
        return inputFile;
    }

    /**
     * Children are deleted depth-first because File.delete fails on a non-empty directory. A plain
     * file or missing path lists as null, is treated as empty, and then only the path itself is
     * deleted.
     */
    public static void deleteRecursively(String fullPath) {
        File dir = new File(fullPath);
        File[] files = dir.listFiles();
        if (files == null) files = new File[0];
        for (File file : files) {
            if (file.isDirectory()) {
                deleteRecursively(file.getAbsolutePath());
            } else {
                file.delete();
            }
        }
        dir.delete();
    }

    public static void moveFile(String fromPath, String destPath){

        File originFile = new File(fromPath);
        File destFile = new File(destPath);

        if(originFile.exists()) {
            File destParent = destFile.getParentFile();
            // Missing parent directories are created first, since renameTo does not create them.
            if (destParent != null && !destParent.exists()) {
                destParent.mkdirs();
            }

            // renameTo can fail, for example across filesystems. The outcome is only logged, so
            // callers get no signal of failure.
            boolean result =originFile.renameTo(destFile);
            LogUtils.logDebug("FileMove ::"+result+ " origin :"+originFile.getAbsolutePath()+", new path : "+destFile.getAbsolutePath());
        }

    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        // With nothing focused, a new unattached View stands in so a token can still be read. The
        // focused view is the one whose window the keyboard belongs to.
        if (currentFocus == null) {
            currentFocus = new View(activity);
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Only the last line is checked, because with maxLines set the ellipsis appears at the final
     * visible line. Before the first layout pass getLayout is null, and the method returns false.
     */
    public static boolean isTextEllipsized(AppCompatTextView textView) {
        Layout layout = textView.getLayout();
        if(layout != null) {
            int lines = layout.getLineCount();
            if(lines > 0) {
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                return ellipsisCount > 0;
            }
        }
        return false;
    }

    // Removes "@name" words from the body and collects the matching member keys.
    public static String extractMentions(String body, List memberKeys) {

        // A null body is returned as null, and a one-character body is returned unchanged, even
        // "@" alone.
        if(!TextUtils.isEmpty(body) && body.length() > 1) {

            // Splitting on a single space turns double spaces into empty words. Those are appended
            // as "" plus a space, so inner runs of spaces are kept rather than collapsed.
            String temp[] = body.split(" ");
            StringBuilder stringBuilder = new StringBuilder();

            for(int i=0; i<temp.length; i++) {
                String word = temp[i];
                if( null != word && word.startsWith("@")){
                    // Every "@" in the word is removed before the search, so "@kim@a" is searched
                    // as "kima". Matches are appended as found, so repeated mentions add the same
                    // keys again, and memberKeys must accept additions.
                    ArrayList<Long> mentions = MessengerDatabase.searchMemberKeys(word.replace("@",""));
                    if(null != mentions) {
                        memberKeys.addAll(mentions);
                    }

                    // The mention word is blanked in the array, but only stringBuilder feeds the
                    // result, so it disappears from the returned text.
                    temp[i] = "";
                }else if(null != word){
                    stringBuilder.append(word).append(" ");
                }

            }

            // trim removes the trailing space left by the last appended word.
            body = stringBuilder.toString().trim();
        }
        return body;
    }
}
