/*
 * Dismisses the file menu dialog and then shares the chosen file. dismissAllowingStateLoss lets
 * the dismiss proceed even after the host state has been saved.
 */
package com.pelvomex.officemessenger.ui.main.filebox;

import android.view.View;

/**
 * メニューダイアログを閉じてファイルを共有するリスナー
 */
class ShareButtonListener implements View.OnClickListener {
    /**
     * 対象のメニューダイアログ
     */
    final FileBoxMenuDialog dialog;

    /**
     * コンストラクタ
     */
    ShareButtonListener(FileBoxMenuDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * ダイアログを閉じてファイルを共有する。
     *
     * @param view クリックされたビュー
     */
    @Override
    public void onClick(View view) {
        dialog.dismissAllowingStateLoss();
        dialog.shareFile();
    }
}
