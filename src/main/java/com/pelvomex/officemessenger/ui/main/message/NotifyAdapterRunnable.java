package com.pelvomex.officemessenger.ui.main.message;

/**
 * Refreshes MessageFragment's list through notifyDataSetChanged, and does nothing while
 * messageAdapter is still null.
 */
class NotifyAdapterRunnable implements Runnable {
    final MessageFragment host;

    NotifyAdapterRunnable(MessageFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (host.messageAdapter != null) {
            host.messageAdapter.notifyDataSetChanged();
        }
    }
}
