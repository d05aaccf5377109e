/*
 * Dismisses the file menu dialog and then opens the chosen file. dismissAllowingStateLoss lets the
 * dismiss go ahead even if the host's state has already been saved.
 */
package com.pelvomex.officemessenger.ui.main.filebox;

import android.view.View;

/**
 * メニューダイアログを閉じてファイルを開くリスナー
 */
class OpenButtonListener implements View.OnClickListener {
    /**
     * 対象のメニューダイアログ
     */
    final FileBoxMenuDialog dialog;
    OpenButtonListener(FileBoxMenuDialog dialog) {
        this.dialog = dialog;
    }
    /**
     * ダイアログを閉じてファイルを開く。
     *
     * @param view クリックされたビュー
     */
    @Override
    public void onClick(View view) {
        dialog.dismissAllowingStateLoss();
        // 컨텐츠 열기
        dialog.openFile();
    }
}
