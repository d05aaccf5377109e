/*
 * Hosts a rich-text editor where the user formats a message body and hands it back to the calling
 * screen. The caller passes compressed HTML in the "Html" extra, which onCreate decompresses into
 * the editor. Pressing OK compresses the edited HTML again and returns it as "strHtml" with
 * RESULT_OK. Toolbar buttons all route through onClick to formatting calls on the editor, while
 * three package-private helper listeners work directly on this activity's fields to keep the text
 * colour and button icons in step. Link insertion is a two-dialog flow: onClick opens a mode
 * choice, onModeSelected records which kind is awaited, and onInput performs the insertion.
 */
package com.pelvomex.officemessenger.ui.main.messageeditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;


import com.pelvomex.officemessenger.projectlib.AlertDialogs;
import com.pelvomex.officemessenger.projectlib.MyRichEditor;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.BaseActivity;

import yuku.ambilwarna.AmbilWarnaDialog;
import app.util.AppUtils;

public class ActivityMessageEditor extends BaseActivity implements View.OnClickListener, AlertDialogs.LinkModeCallback, AlertDialogs.InputLinkCallback
{
    /**
     * The colour and text-change listeners reach this directly through their activity reference.
     */
    MyRichEditor editor = null;
    private InputMethodManager inputMethodManager = null;
    /**
     * Package-private so EditorDecorationListener can switch each button's icon between its normal
     * and on drawables.
     */
    AppCompatImageButton boldButton = null;
    AppCompatImageButton italicButton = null;
    AppCompatImageButton strikethroughButton = null;
    AppCompatImageButton underlineButton = null;

    /**
     * Current text colour. It seeds the colour picker, and both the picker's OK and colours parsed
     * from the editor's decoration text overwrite it.
     */
    AppCompatImageButton txtColorButton = null;
    int textColor = Color.BLACK;
    /**
     * Editor font size step, kept between 1 and 7 by the size buttons; it starts at 3 to match the
     * size set in onCreate.
     */
    private int fontSize = 3;

    /**
     * Records which input dialog is open so onInput knows whether the entered text becomes an
     * image or a link; both flags are cleared after one use or on cancel.
     */
    private boolean awaitingImageLink = false;
    private boolean awaitingTextLink = false;

    /**
     * Hides the keyboard only when a view has focus, because the window token comes from that
     * view; any exception is printed and swallowed, so closing the screen goes on.
     */
    private void hideKeyboard()
    {
        try {
            if(getCurrentFocus() != null) inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleScreenMessage(Message msg)
    {

    }

    @Override
    public void onPermissionResult(boolean result, int reqType)
    {

    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored while the loading indicator is showing.
        if(isLoadingShowing()) return;
        hideKeyboard();
        finish();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.ibBack) {
            hideKeyboard();
            finish();

        } else if (id == R.id.tvOK) {
            // The HTML is compressed before the length check, so the 30000-character limit applies
            // to the compressed form that is sent back, not to the raw markup.
            String strContents = editor.getHtml();

            strContents = com.pelvomex.officemessenger.projectlib.TextUtil.compressBase64(strContents);

            int nLen = strContents.length();
            // Over the limit, the screen stays open with a toast and no result is set.
            if (nLen > 30000) {
                AppUtils.showToast(String.format(getString(R.string.Message_Send_Length_Error_Contents), 30000));
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("strHtml", strContents);
            setResult(RESULT_OK, intent);

            hideKeyboard();
            finish();

        } else if (id == R.id.ibActionDefault) {
            editor.removeFormat();

        } else if (id == R.id.ibActionBold) {
            editor.bold();

        } else if (id == R.id.ibActionItalic) {
            editor.italic();

        } else if (id == R.id.ibActionStrikethrough) {
            editor.strikeThrough();

        } else if (id == R.id.ibActionUnderline) {
            editor.underline();

        } else if (id == R.id.ibActionFontsizeUp) {
            // The size is clamped to 1..7, but setFontSize is still called, so pressing up at 7
            // applies 7 again.
            if (fontSize < 7)
                fontSize++;
            editor.setFontSize(fontSize);

        } else if (id == R.id.ibActionFontsizeDown) {
            if (fontSize > 1)
                fontSize--;
            editor.setFontSize(fontSize);

        } else if (id == R.id.ibActionTxtColor) {
            showColorPicker(false);

        } else if (id == R.id.ibActionInsertLink) {
            AlertDialogs.showLinkModeChoice(this, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_message_editor);
        super.onCreate(savedInstanceState);

        setSupportActionBar((Toolbar) findViewById(com.google.android.gms.R.id.toolbar));
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            LayoutInflater inflator = LayoutInflater.from(this);
            View v = inflator.inflate(R.layout.actionbar_common_ok, null);
            ab.setCustomView(v);

            AppCompatImageButton btnBack = v.findViewById(R.id.ibBack);
            btnBack.setOnClickListener(this);

            AppCompatTextView textTitle = v.findViewById(R.id.tvTitle);
            textTitle.setText(getString(R.string.HtmlEditor_Title));

            AppCompatTextView btnOk = v.findViewById(R.id.tvOK);
            btnOk.setOnClickListener(this);
        }

        editor = findViewById(R.id.etContents);

        // The editor starts at size 3 and black, matching the fontSize and textColor fields.
        editor.setFontSize(3);
        editor.setEditorFontColor(Color.BLACK);
        editor.setIsSend(true);
        editor.setIsEdite(true);
        editor.setOnTextChangeListener(new EditorTextChangeListener(this));

        textColor = Color.BLACK;

        AppCompatImageButton btnDefault = findViewById(R.id.ibActionDefault);
        btnDefault.setOnClickListener(this);

        boldButton = findViewById(R.id.ibActionBold);
        boldButton.setOnClickListener(this);

        italicButton = findViewById(R.id.ibActionItalic);
        italicButton.setOnClickListener(this);

        strikethroughButton = findViewById(R.id.ibActionStrikethrough);
        strikethroughButton.setOnClickListener(this);

        underlineButton = findViewById(R.id.ibActionUnderline);
        underlineButton.setOnClickListener(this);

        AppCompatImageButton btnFontUp = findViewById(R.id.ibActionFontsizeUp);
        btnFontUp.setOnClickListener(this);

        AppCompatImageButton btnFontDown = findViewById(R.id.ibActionFontsizeDown);
        btnFontDown.setOnClickListener(this);

        txtColorButton = findViewById(R.id.ibActionTxtColor);
        txtColorButton.setOnClickListener(this);

        AppCompatImageButton btnInsertLink = findViewById(R.id.ibActionInsertLink);
        btnInsertLink.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            String html = intent.getStringExtra("Html");
            intent.removeExtra("Html");

            // A null or empty extra gives an empty editor; only non-empty text goes through
            // decompressBase64.
            if(html == null) {
                editor.setHtml("");
            }else if(html.length() == 0) {
                editor.setHtml("");
            } else {
                html = com.pelvomex.officemessenger.projectlib.TextUtil.decompressBase64(html);
                editor.setHtml(html);
            }
        } else {
            editor.setHtml("");
        }

        editor.setOnDecorationChangeListener(new EditorDecorationListener(this));
    }

    @Override
    public void onInput(String inputStr)
    {
        // A "Cancel" input clears both flags first, so neither insertion branch below runs.
        if(inputStr.equals("Cancel")){
            awaitingImageLink = false;
            awaitingTextLink = false;
        }

        if(awaitingImageLink) {
            if(TextUtils.indexOf(inputStr, "http://") == 0 || TextUtils.indexOf(inputStr, "https://") == 0) {
                editor.insertImage(inputStr, null);
            }else {
                String url = "http://" + inputStr;
                editor.insertImage(url, null);
            }
            awaitingImageLink = false;
        }

        if(awaitingTextLink) {
            if(TextUtils.indexOf(inputStr, "http://") == 0 || TextUtils.indexOf(inputStr, "https://") == 0) {
                editor.insertLink(inputStr, inputStr);
            }else {
                String url = "http://" + inputStr;
                editor.insertLink(url, inputStr);
            }
            awaitingTextLink = false;
        }
    }

    @Override
    public void onModeSelected(String linkMode)
    {
        // Modes are compared with localized resource strings. A "Cancel" selection only clears the
        // flags and opens no dialog.
        if(linkMode.equals("Cancel")){
            awaitingImageLink = false;
            awaitingTextLink = false;
        }

        if(linkMode.equals(getString(R.string.Notification_Input_Link_Mode_Image_Text))) {
            awaitingImageLink = true;
            AlertDialogs.showImageLinkInput(this, this);
        }

        if(linkMode.equals(getString(R.string.Notification_Input_Link_Mode_Nomal_Text))) {
            awaitingTextLink = true;
            AlertDialogs.showInputLink(this, this);
        }
    }

    private void showColorPicker(boolean supportsAlpha)
    {
        // The picker opens on the current textColor with alpha off, and EditorColorPickListener
        // handles its result.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, textColor, supportsAlpha, new EditorColorPickListener(this));
        dialog.show();
    }

}
