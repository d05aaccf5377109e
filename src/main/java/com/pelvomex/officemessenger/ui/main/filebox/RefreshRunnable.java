/*
 * Posted from onCreateView to redraw the reused list a moment later. It checks the adapter for
 * null when it runs.
 */
package com.pelvomex.officemessenger.ui.main.filebox;

/**
 * ファイル一覧の表示を更新する
 */
class RefreshRunnable implements Runnable {

    final FileBoxFragment owner;

    RefreshRunnable(FileBoxFragment owner) {
        this.owner = owner;
    }

    /**
     * {@link FileBoxAdapter} が null でなければ変更を通知する
     */
    @Override
    public void run() {
        if (owner.adapter != null) {
            owner.adapter.notifyDataSetChanged();
        }
    }
}
