/*
 * Declares a package-private class with no fields or methods.
 */
package com.pelvomex.officemessenger.projectlib;

class EmptyStub {
}
