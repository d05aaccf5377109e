/*
 * Dismisses the file box menu dialog, allowing state loss, and then has the dialog open the
 * message composer; each click runs the two calls in that order.
 */
package com.pelvomex.officemessenger.ui.main.filebox;

import android.view.View;

/**
 * メニューダイアログを閉じてファイルを保存するリスナー
 */
class ForwardButtonListener implements View.OnClickListener {
    /**
     * 対象のメニューダイアログ
     */
    final FileBoxMenuDialog dialog;

    /**
     * コンストラクタ
     */
    ForwardButtonListener(FileBoxMenuDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * ダイアログを閉じてファイルを保存する。
     *
     * @param view クリックされたビュー
     */
    @Override
    public void onClick(View view) {
        // Dialog 닫기
        dialog.dismissAllowingStateLoss();

        dialog.openMessageComposer();
    }
}
