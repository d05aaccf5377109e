/*
 * Enumerates four app types: NONE and three named messenger variants.
 */
package com.pelvomex.officemessenger.projectlib;

public enum AppType
{
    NONE,
    OFFICE_MESSENGER,
    OFFICE_MESSENGER_SOLUTION,
    PS_MESSENGER
}
