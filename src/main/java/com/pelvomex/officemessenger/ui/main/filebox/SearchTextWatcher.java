package com.pelvomex.officemessenger.ui.main.filebox;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Search box of the file box: shows the clear icon while there is text and searches 300 ms after
 * the last change (handler message 4).
 */
class SearchTextWatcher implements TextWatcher {
    final FileBoxFragment fragment;

    SearchTextWatcher(FileBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = fragment.searchEditText.getText().toString();
        fragment.searchDeleteIcon.setVisibility(keyword.length() == 0 ? View.GONE : View.VISIBLE);
        if (!keyword.equals(fragment.searchText)) {
            fragment.searchText = keyword;
            fragment.handler.removeMessages(4);
            fragment.handler.sendEmptyMessageDelayed(4, 300);
        }
    }
}
