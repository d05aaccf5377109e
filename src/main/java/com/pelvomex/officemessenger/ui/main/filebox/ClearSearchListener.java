package com.pelvomex.officemessenger.ui.main.filebox;

import android.view.View;

/**
 * 검색에서 단어를 모두 지우는 Listener
 */
class ClearSearchListener implements View.OnClickListener {

    final FileBoxFragment owner;

    ClearSearchListener(FileBoxFragment owner) {
        this.owner = owner;
    }

    /**
     * 検索欄のテキストを消去する
     *
     * @param v クリックされたビュー
     */
    @Override
    public void onClick(View v) {
        // Setting the text fires the SearchTextWatcher attached in onCreateView, just as typing
        // would.
        owner.searchEditText.setText("");
    }
}
