/*
 * Defines an empty class that holds no state and is visible only within this package.
 */
package com.pelvomex.officemessenger.projectlib;

class EmptyPlaceholder {}
