/*
 * Callback that receives the index of the tapped row from OrgNameAdapter.
 */
package com.pelvomex.officemessenger.ui.main.orgadapter;

interface OnPositionSelectedListener {
    void onPositionSelected(int position);
}
