/*
 * Callback the adapter invokes with the contact whose row was clicked.
 */
package com.pelvomex.officemessenger.ui.main.search;

interface ContactSelectListener {
    void onItemClick(Contact contact);
}
