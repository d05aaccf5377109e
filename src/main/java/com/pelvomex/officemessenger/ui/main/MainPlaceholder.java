/*
 * Declares an empty class with no members.
 */
package com.pelvomex.officemessenger.ui.main;

class MainPlaceholder {
}
