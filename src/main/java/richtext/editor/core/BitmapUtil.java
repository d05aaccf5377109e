package richtext.editor.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for the editor background. Every bitmap returned is a new one the caller may
 * recycle.
 */
public class BitmapUtil {

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables without a size (colours) are drawn on a single pixel.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        // Through the drawable, so vector and other non-bitmap resources load too.
        return drawableToBitmap(context.getDrawable(resId));
    }

    /**
     * PNG bytes as base64 on one line, so the result fits in a JavaScript string literal.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
