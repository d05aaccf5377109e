/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pelvomex.officemessenger.ui.main.organization2;

class MemberMarker {
}
