package com.pelvomex.officemessenger.projectlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import richtext.editor.core.BitmapUtil;
import richtext.editor.core.DecorationChangeListener;
import richtext.editor.core.InitialLoadListener;
import richtext.editor.core.StyleType;

/**
 * Rich text editor view. Hosts a web view where the HTML content can be displayed and JavaScript is enabled */
public class MyRichEditor extends WebView {

    /**
     * Receives the HTML the page reports through re-callback URLs, after URL decoding and prefix
     * removal.
     */
    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    /**
     * When true, http, https and tel links in the page are consumed without opening anything.
     */
    private boolean isSend = false;
    /**
     * Read in onPageFinished; when true, every finished load also dispatches a tap at (0, 0).
     */
    private boolean isEdit = false;
    /**
     * True only after the editor asset itself finishes loading; until then, scripts are not
     * evaluated directly.
     */
    private boolean loaded = false;
    private DecorationChangeListener decorationChangeListener;
    private InitialLoadListener initialLoadListener;
    private OnTextChangeListener textChangeListener;
    /**
     * Last HTML set or reported by the page; null until then, which getHtml turns into an empty
     * string.
     */
    private String html;

    public MyRichEditor(Context context) {
        this(context, null);
    }

    protected class EditorWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The match is case-insensitive but exact, so any other page finishing resets loaded
            // to false and later scripts are deferred again.
            loaded = url.equalsIgnoreCase("file:///android_asset/editor.html");
            if (initialLoadListener != null)
                initialLoadListener.onInitialLoad(loaded);
            if (isEdit) {
                // Simulate a tap so the editor gets focus
                long uptimeMillis = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis();
                // The down and up events share one timestamp and sit at view coordinates (0, 0).
                MotionEvent motionEvent1 = MotionEvent.obtain(uptimeMillis, eventTime,
                        MotionEvent.ACTION_DOWN, 0, 0, 0);
                MotionEvent motionEvent2 = MotionEvent.obtain(uptimeMillis, eventTime,
                        MotionEvent.ACTION_UP, 0, 0, 0);
                view.dispatchTouchEvent(motionEvent1);
                view.dispatchTouchEvent(motionEvent2);
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String decode;
            try {
                // Decoding turns '+' into spaces and %XX into characters; handlers receive the
                // decoded form, while the prefix checks below use the raw url.
                decode = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // No handling
                return false;
            }

            // Returning true for every handled scheme keeps the WebView from navigating away from
            // the editor page.
            if (TextUtils.indexOf(url, "re-callback://") == 0) {
                onCallback(decode);
                return true;
            } else if (TextUtils.indexOf(url, "re-state://") == 0) {
                handleStateCallback(decode);
                return true;
            } else if (TextUtils.indexOf(url, "http://") == 0 || TextUtils.indexOf(url, "https://") == 0) {
                // In send mode the link is swallowed: true is still returned, so nothing opens and
                // the page stays.
                if (!isSend) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(Intent.createChooser(i, null));
                }
                return true;
            } else if (TextUtils.indexOf(url, "tel:") == 0) {
                if (!isSend) {
                    // ACTION_DIAL only fills in the number; no call is placed without the user.
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    getContext().startActivity(Intent.createChooser(i, null));
                }
                return true;
            }

            // Any other scheme falls back to WebViewClient's default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    /** Defines the web client */
    private EditorWebViewClient createWebViewClient() {
        return new EditorWebViewClient();
    }

    /** Adds the strikethrough */
    public void strikeThrough() {
        runJavascript("javascript:RE.setStrikeThrough();");
    }

    /** Adds the underline */
    public void underline() {
        runJavascript("javascript:RE.setUnderline();");
    }

    /** Checks to see if the content is NULL and returns the HTML content */
    public String getHtml() {
        return (html == null) ? "" : html;
    }

    /** Reports the isSend flag */
    public boolean getIsSend() {
        return isSend;
    }

    /** Asks the editor to report its active styles */
    public void getState() {
        runJavascript("javascript:RE.getstate();");
    }

    /** Assigns the background drawable to the web view */
    @Override
    public void setBackground(Drawable rocketImage) {
        // The drawable is embedded in the page as a base64 data URL rather than set on the view.
        // The bitmap is recycled once encoded, so it must not be reused.
        Bitmap bitmap = BitmapUtil.drawableToBitmap(rocketImage);
        String base64 = BitmapUtil.bitmapToBase64(bitmap);
        bitmap.recycle();
        runJavascript("javascript:RE.setBackgroundImage('url(data:image/png;base64," + base64 + ")');");
    }

    /** Assigns the background color to the web view. */
    @Override
    public void setBackgroundColor(int col) {
        super.setBackgroundColor(col);
    }

    /** Assigns the resource to use as the background to the web view */
    @Override
    public void setBackgroundResource(int rocketImage) {
        Bitmap bitmap = BitmapUtil.loadBitmap(this.getContext(), rocketImage);
        String base64 = BitmapUtil.bitmapToBase64(bitmap);
        bitmap.recycle();
        runJavascript("javascript:RE.setBackgroundImage('url(data:image/png;base64," + base64 + ")');");
    }

    /** Sets the editor background color */
    public void setEditorBackgroundColor(int col) {
        // This colors the WebView itself, not the page body.
        setBackgroundColor(col);
    }

    /** Sets the editor base font color */
    public void setEditorFontColor(int color) {
        runJavascript("javascript:RE.setBaseTextColor('" + toHexColor(color) + "');");
    }

    /** Sets the editor base font size in pixels */
    public void setEditorFontSize(int px) {
        runJavascript("javascript:RE.setBaseFontSize('" + px + "px');");
    }

    /** Sets the editor height in pixels */
    public void setEditorHeight(int px) {
        runJavascript("javascript:RE.setHeight('" + px + "px');");
    }

    /** Sets the editor width in pixels */
    public void setEditorWidth(int px) {
        runJavascript("javascript:RE.setWidth('" + px + "px');");
    }

    /** Sets the font size (1-7) */
    public void setFontSize(int fontSize) {
        if (fontSize > 7 || fontSize < 1) {
            Log.e("RichEditor", "Font size should have a value between 1-7");
        }
        runJavascript("javascript:RE.setFontSize('" + fontSize + "');");
    }

    /** Sets the heading level */
    public void setHeading(int heading) {
        runJavascript("javascript:RE.setHeading('" + heading + "');");
    }

    /**
     * Passes the URL-encoded HTML to the editor and stores it */
    public void setHtml(String contents) {
        if (contents == null)
            contents = "";
        try {
            // URLEncoder output holds only letters, digits and '%', '+', '.', '-', '*', '_', so it
            // cannot end the single-quoted literal. Spaces become '+'.
            runJavascript("javascript:RE.setHtml('" + URLEncoder.encode(contents, "UTF-8") + "');");
        } catch (UnsupportedEncodingException e) {
            // No handling
        }
        // Stored even if the page has not loaded yet, so getHtml reflects it at once.
        html = contents;
    }

    /** Enables or disables input in the editor */
    public void setInputEnabled(Boolean inputEnabled) {
        // Concatenation yields true or false as a JavaScript literal; a null Boolean becomes null.
        runJavascript("javascript:RE.setInputEnabled(" + inputEnabled + ")");
    }

    /** Sets the edited flag */
    public void setIsEdite(boolean isEdit) {
        this.isEdit = isEdit;
    }

    /** Sets the send flag */
    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    /** Sets the decoration change callback that is used for the web view */
    public void setOnDecorationChangeListener(DecorationChangeListener listener) {
        decorationChangeListener = listener;
    }

    /** Sets the initial load callback that is used for the web view */
    public void setOnInitialLoadListener(InitialLoadListener listener) {
        initialLoadListener = listener;
    }

    /** Sets the text change callback that is used for the web view */
    public void setOnTextChangeListener(OnTextChangeListener listener) {
        textChangeListener = listener;
    }

    /** Passes the padding values to the web view once the padding on the web view itself has been set */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // The same pixel values go both to the view and to the page.
        runJavascript("javascript:RE.setPadding('" + left + "px', '" + top + "px', '" + right + "px', '" + bottom
                + "px');");
    }

    /** Sets the padding relative to the start, top, end and bottom of the web view */
    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        setPadding(start, top, end, bottom);
    }

    /** Sets the place holder text for the web view */
    public void setPlaceholder(String placeholder) {
        runJavascript("javascript:RE.setPlaceholder('" + escapeJs(placeholder) + "');");
    }

    /** Sets the text background for the web view */
    public void setTextBackgroundColor(int color) {
        runJavascript("javascript:RE.prepareInsert();");
        runJavascript("javascript:RE.setTextBackgroundColor('" + toHexColor(color) + "');");
    }

    /** Sets the text color of the web view */
    public void setTextColor(int color) {
        runJavascript("javascript:RE.prepareInsert();");
        runJavascript("javascript:RE.setTextColor('" + toHexColor(color) + "');");
    }

    public MyRichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    /** Parses the reported decoration state into style types and notifies the listener */
    private void handleStateCallback(String text) {
        // The prefix is removed once, and the rest is upper-cased with Locale.ENGLISH so names
        // compare like enum constants under any device locale, including Turkish.
        String stateNames = text.replaceFirst("re-state://", "").toUpperCase(Locale.ENGLISH);
        List<StyleType> s = new ArrayList<StyleType>();
        for (StyleType color : StyleType.values()) {
            // A style counts as active when its name occurs anywhere in the string as a substring,
            // not as a separate token.
            if (TextUtils.indexOf(stateNames, color.name()) != -1) {
                s.add(color);
            }
        }
        if (decorationChangeListener != null) {
            // The listener gets the upper-cased string and the styles in StyleType declaration
            // order, not in the order the page reported them.
            decorationChangeListener.onDecorationChange(stateNames, s);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public MyRichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient());
        setWebViewClient(createWebViewClient());
        // Loading starts here. Until onPageFinished sees this URL, runJavascript defers every
        // script, including those from applyGravity below.
        loadUrl("file:///android_asset/editor.html");
        applyGravity(context, attrs);
    }

    /** Removes the format that was displayed on the web view content, if any. */
    public void removeFormat() {
        runJavascript("javascript:RE.removeFormat();");
    }

    /** Toggles bold on the web view content */
    public void bold() {
        runJavascript("javascript:RE.setBold();");
    }

    /** Stores the HTML reported by the editor and notifies the text change listener */
    private void onCallback(String text) {
        // The prefix is stripped from the decoded URL, and the result replaces html wholesale.
        html = text.replaceFirst("re-callback://", "");
        if (textChangeListener != null) {
            textChangeListener.onTextChange(html);
        }
    }

    /** Runs the JavaScript scripts */
    private void evaluateScript(String value) {
        // evaluateJavascript exists from KitKat (API 19); older versions run the script by loading
        // it as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(value, null);
        } else {
            loadUrl(value);
        }
    }

    /** Inserts a hyperlink */
    public void insertLink(String href, String title) {
        runJavascript("javascript:RE.prepareInsert();");
        runJavascript("javascript:RE.insertLink('" + escapeJs(href) + "', '" + escapeJs(title) + "');");
    }

    /** Sets the background image of the web view from a URL */
    public void setBackground(String BGUrl) {
        runJavascript("javascript:RE.setBackgroundImage('url(" + escapeJs(BGUrl) + ")');");
    }

    /** Runs the script now if the editor page has loaded, otherwise posts it to run after a short delay */
    final void runJavascript(String value) {
        // Checked at call time; while loading, the script is handed to RichEditorTextRunnable,
        // which is posted with a 100 ms delay.
        if (loaded) {
            evaluateScript(value);
        } else {
            postDelayed(new RichEditorTextRunnable(this, value), 100);
        }
    }

    /** Sets the layout on the web view itself */
    private void applyGravity(Context context, AttributeSet attrs) {
        // Reads android:gravity and gets -1 when it is absent, which matches no case and leaves
        // the alignment unchanged.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.gravity });
        int gravity = a.getInt(0, -1);
        // Cases compare the whole value: center (0x11) matches only the CENTER case below, and a
        // combination like left|top (0x33) matches nothing.
        switch (gravity) // Text Gravity
        {
            case Gravity.LEFT:
                runJavascript("javascript:RE.setTextAlign(\"left\")");
                break;
            case Gravity.CENTER_HORIZONTAL:
                runJavascript("javascript:RE.setTextAlign(\"center\")");
                break;
            case Gravity.RIGHT:
                runJavascript("javascript:RE.setTextAlign(\"right\")");
                break;
        }
        switch (gravity) // Vertical gravity
        {
            case Gravity.TOP:
                runJavascript("javascript:RE.setVerticalAlign(\"top\")");
                break;
            case Gravity.CENTER_VERTICAL:
                runJavascript("javascript:RE.setVerticalAlign(\"middle\")");
                break;
            case Gravity.BOTTOM:
                runJavascript("javascript:RE.setVerticalAlign(\"bottom\")");
                break;
            case Gravity.CENTER:
                runJavascript("javascript:RE.setVerticalAlign(\"middle\")");
                runJavascript("javascript:RE.setTextAlign(\"center\")");
                break;
        }
        a.recycle();
    }

    /** Italicizes the web view content */
    public void italic() {
        runJavascript("javascript:RE.setItalic();");
    }

    /** Inserts an image into the HTML content */
    public void insertImage(String url, String alt) {
        runJavascript("javascript:RE.prepareInsert();");
        runJavascript("javascript:RE.insertImage('" + escapeJs(url) + "', '" + escapeJs(alt) + "');");
    }

    /** Inserts an emoticon into the HTML content */
    public void insertEmoticon(String name, int resId) {
        runJavascript("javascript:RE.prepareInsert();");
        runJavascript("javascript:RE.insertEmoticon('" + escapeJs(name) + "', '" + resId + "');");
    }

    /** Focuses the editor */
    public void focusEditor() {
        // Requests focus for the Android view first, then for the editable area inside the page.
        requestFocus();
        runJavascript("javascript:RE.focus();");
    }

    /** Escapes a value for use inside a single-quoted JavaScript string literal */
    private static String escapeJs(String value) {
        // A null value becomes the text "null" rather than failing.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.ENGLISH, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Formats a color as #RRGGBB, dropping the alpha */
    private String toHexColor(int color) {
        // Example: 0x80336699 becomes #336699. Alpha is discarded, so translucent colors arrive
        // opaque.
        int color_NoAlpha = color & 0x00FFFFFF;
        // %06X keeps leading zeros, so 0xFF0000FF gives #0000FF.
        return String.format("#%06X", color_NoAlpha);
    }

}
