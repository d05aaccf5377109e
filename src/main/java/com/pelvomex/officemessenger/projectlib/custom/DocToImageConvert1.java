/*
 * Declares a public class with no fields and no methods.
 */
package com.pelvomex.officemessenger.projectlib.custom;

public class DocToImageConvert1 {
}
