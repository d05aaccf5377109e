/*
 * Declares a package-private class that has no declared fields, methods or constructors.
 */
package com.pelvomex.officemessenger.projectlib;

class EmptyHolder {}
