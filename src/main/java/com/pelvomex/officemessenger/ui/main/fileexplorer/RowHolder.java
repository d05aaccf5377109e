/*
 * Empty marker interface implemented by FileRowView; declares no members.
 */
package com.pelvomex.officemessenger.ui.main.fileexplorer;

interface RowHolder {
}
