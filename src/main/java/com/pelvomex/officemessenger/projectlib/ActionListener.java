/*
 * Declares a single no-argument callback, invoke, that returns nothing.
 */
package com.pelvomex.officemessenger.projectlib;

public interface ActionListener {

    void invoke();
}
