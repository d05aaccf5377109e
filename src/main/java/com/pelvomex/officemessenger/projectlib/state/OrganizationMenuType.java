/*
 * Lists six menu kinds; OrganizationMenuItem uses NONE as its default.
 */
package com.pelvomex.officemessenger.projectlib.state;

public enum OrganizationMenuType {
    MYNOTE,

    NOTICE,

    REMOTE,

    NONE,

    CUSTOM_BUTTON,

    EMPTY,
}
