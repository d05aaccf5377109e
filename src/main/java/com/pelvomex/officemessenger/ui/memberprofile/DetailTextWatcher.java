/*
 * Keeps the detail editor's controls in step with its text on every edit. It shows the clear
 * button and enables OK only for non-empty text, and writes a "length/limit" counter using the
 * limit for the editor's type.
 */
package com.pelvomex.officemessenger.ui.memberprofile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Reads and writes the activity's package-private clearButton, type and textCount fields directly,
 * so it relies on onCreate having assigned them before any text is set.
 */
class DetailTextWatcher implements TextWatcher {
    final ActivityMemberProfileModifyDetail detail;
    final AppCompatTextView okButton;
    DetailTextWatcher(ActivityMemberProfileModifyDetail detail, AppCompatTextView okButton) {
        this.detail = detail;
        this.okButton = okButton;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();

        detail.clearButton.setVisibility(text.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        // Empty text disables OK, so a field cannot be saved blank from this screen.
        okButton.setEnabled(text.length() > 0);

        // For example, typing "Busy" with type 1 gives "4/50". For a type outside 1 to 3 the
        // counter is left untouched.
        if (detail.type == 1) {
            String str = String.format(Locale.getDefault(), "%d/%d", text.length(), 50);
            detail.textCount.setText(str);
        } else if (detail.type == 2) {
            String str = String.format(Locale.getDefault(), "%d/%d", text.length(), 20);
            detail.textCount.setText(str);
        } else if (detail.type == 3) {
            String str = String.format(Locale.getDefault(), "%d/%d", text.length(), 20);
            detail.textCount.setText(str);
        }
    }
}
