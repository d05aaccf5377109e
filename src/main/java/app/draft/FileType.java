/*
 * File categories, All through ETC, whose names a FileTypeItem stores.
 */
package app.draft;

public enum FileType {
    All,
    PPT,
    DOC,
    XLS,
    HWP,
    PDF,
    TXT,
    IMG,
    ETC
}
