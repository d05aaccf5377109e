/*
 * Keeps the app's user preferences in a Prefs store and mirrors most of them in static fields, so
 * those values are read from memory while each setter writes both the field and the store. init
 * must run first: it creates the store and calls load, which fills the fields, and clear wipes the
 * store and reloads the defaults. Drafts, the organization menu type, the server address and
 * favourite emoticons skip the fields and are read from the store on every call. Company and
 * member keys are stored AES-encrypted as decimal text, and favourite emoticons are kept as one
 * '|'-separated string of numbers.
 */
package com.pelvomex.officemessenger.projectlib;

import android.content.Context;
import android.text.TextUtils;

import app.draft.MenuType;
import app.util.Prefs;
import app.crypto.AesUtil;

public class AppSettings
{
    /**
     * Assigned only in init, so every other method needs init to have run first.
     */
    private static Prefs settings;
    /**
     * Zero until a stored value decrypts and parses as a long; clear resets both.
     */
    private static long companyKey, memberKey;
    private static int keyboardHeight, fileSortType, tabPosition;
    private static boolean fingerPrintUse, screenPortrait, noticePopupConfirm, agreement;

    public static void init(final Context context)
    {
        settings = new Prefs(context);
        // load has to come after the assignment above because it reads through settings.
        load();
    }

    public static long getCompanyKey()
    {
        return companyKey;
    }

    public static void setNoticePopupConfirm(boolean noticePopupConfirm)
    {
        AppSettings.noticePopupConfirm = noticePopupConfirm;
        settings.putBoolean("NoticePopupConfirm", noticePopupConfirm);
    }

    public static void setCompanyKey(long companyKey)
    {
        AppSettings.companyKey = companyKey;
        // The key is saved as its encrypted decimal text, so 42 is stored as the encryption of
        // "42"; load reverses this with decrypt and Long.parseLong.
        settings.putString("CompanyKey", AesUtil.encrypt(FilePaths.keyBytes, String.valueOf(companyKey)));
    }

    public static void setMemberKey(final long memberKey)
    {
        AppSettings.memberKey = memberKey;
        settings.putString("MemberKey", AesUtil.encrypt(FilePaths.keyBytes, String.valueOf(memberKey)));
    }

    public static int getKeyboardHeight()
    {
        return keyboardHeight;
    }

    public static long getMemberKey()
    {
        return memberKey;
    }

    /**
     * Read from the store on every call, unlike the cached values; null when no draft was saved.
     */
    public static String getMessageDraft()
    {
        return settings.getString("NewMessage", null);
    }

    public static String getNoteDraft()
    {
        return settings.getString("NewNote", null);
    }

    public static boolean isNoticePopupConfirm()
    {
        return noticePopupConfirm;
    }

    public static MenuType getOrganizationType()
    {
        final int value = settings.getInt("OrganizationType", 0);
        // A stored 0 maps to DRAWER and any other number maps to EXPENDABLE_LIST, so a missing
        // value also gives DRAWER.
        return value == 0 ? MenuType.DRAWER : MenuType.EXPENDABLE_LIST;
    }

    public static boolean isScreenPortrait()
    {
        return screenPortrait;
    }

    public static String getSolutionIp()
    {
        return settings.getString("Solution_IP", null);
    }

    public static int getTabPosition()
    {
        return tabPosition;
    }

    public static void clear()
    {
        settings.clear();
        // load only assigns the two keys when the stored text decrypts and parses, so without this
        // reset the old keys would survive clear.
        companyKey = memberKey = 0;
        load();
    }

    private static void load()
    {
        // Both keys are decoded the same way: the stored text is decrypted and only a non-empty
        // result is parsed.
        String ck = settings.getString("CompanyKey", "");
        String dc = AesUtil.decrypt(FilePaths.keyBytes, ck);

        if (!dc.isEmpty())
        {
            try
            {
                companyKey = Long.parseLong(dc);
            }
            catch (Exception e)
            {
                // Text that does not parse as a long is logged, and the field keeps its previous
                // value.
                e.printStackTrace();
            }
        }

        ck = settings.getString("MemberKey", "");
        dc = AesUtil.decrypt(FilePaths.keyBytes, String.valueOf(ck));

        if (!dc.isEmpty())
        {
            try
            {
                memberKey = Long.parseLong(dc);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        noticePopupConfirm = settings.getBoolean("NoticePopupConfirm", false);
        // These defaults apply whenever a key is absent, including after clear: height 1000, sort
        // type 2, tab 0 and every flag false.
        keyboardHeight = settings.getInt("KeyboardHeight", 1000);
        fileSortType = settings.getInt("FileExplorerSortType", 2);
        fingerPrintUse = settings.getBoolean("FingerPrintUse", false);
        // The key names here must match the ones the setters write, such as "TebPosition" and
        // "AgreeMent", or saved values come back as defaults.
        tabPosition = settings.getInt("TebPosition", 0);
        screenPortrait = settings.getBoolean("ScreenPortrait", false);
        agreement = settings.getBoolean("AgreeMent", false);
    }

    public static void setKeyboardHeight(int keyboardHeight)
    {
        AppSettings.keyboardHeight = keyboardHeight;
        settings.putInt("KeyboardHeight", keyboardHeight);
    }

    public static void setFileSortType(int fileSortType)
    {
        AppSettings.fileSortType = fileSortType;
        settings.putInt("FileExplorerSortType", fileSortType);
    }

    public static void setTabPosition(int tabPosition)
    {
        AppSettings.tabPosition = tabPosition;
        settings.putInt("TebPosition", tabPosition);
    }

    public static void setFingerPrintUse(boolean fingerPrintUse)
    {
        AppSettings.fingerPrintUse = fingerPrintUse;
        settings.putBoolean("FingerPrintUse", fingerPrintUse);
    }

    public static boolean setOrganizationType(final MenuType menuType)
    {
        // Returns the store's putInt result; nothing is cached, so getOrganizationType sees the
        // new value at once.
        return settings.putInt("OrganizationType", menuType.getValue());
    }

    public static void setSolutionIp(String ip)
    {
        settings.putString("Solution_IP", ip);
    }

    public static int getFileSortType()
    {
        return fileSortType;
    }

    public static boolean isFingerPrintUse()
    {
        return fingerPrintUse;
    }

    public static boolean isAgreement()
    {
        return agreement;
    }

    public static void setNoteDraft(String text)
    {
        settings.putString("NewNote", text);
    }

    public static String getFavoriteEmoticons()
    {
        // Favourites form one string built by addFavoriteEmoticon; adding 5 and then 12 to an
        // empty value gives "|5|12".
        return settings.getString("FavoriteEmoticon", "");
    }

    public static void setScreenPortrait(boolean screenPortrait)
    {
        AppSettings.screenPortrait = screenPortrait;
        settings.putBoolean("ScreenPortrait", screenPortrait);
    }

    public static void setAgreement(boolean agreement)
    {
        AppSettings.agreement = agreement;
        settings.putBoolean("AgreeMent", agreement);
    }

    public static boolean isFavoriteEmoticon(long emoticon)
    {
        final String favoriteEmoticon = getFavoriteEmoticons();

        // A value without '|' holds no entries, so it is never split.
        if (null != favoriteEmoticon && favoriteEmoticon.contains("|"))
        {
            for (final String str : favoriteEmoticon.split("\\|"))
            {
                // The leading '|' makes the first piece empty, and that piece is skipped; every
                // other piece must parse as a long, or parseLong throws.
                if (TextUtils.isEmpty(str)) continue;

                final long key = Long.parseLong(str);

                if (key == emoticon) return true;
            }
        }

        return false;
    }

    public static void removeFavoriteEmoticon(long emoticon)
    {
        String favoriteEmoticon = getFavoriteEmoticons();

        if (null != favoriteEmoticon && favoriteEmoticon.contains("|"))
        {
            for (final String str : favoriteEmoticon.split("\\|"))
            {
                if (TextUtils.isEmpty(str)) continue;

                final long key = Long.parseLong(str);

                // The loop runs over the split taken before any change but rewrites
                // favoriteEmoticon on each match, so duplicates go one match at a time: "|5|5"
                // becomes "|5" and then "".
                if (key == emoticon)
                {
                    // Appending '|' bounds the last entry too: "|5|12" becomes "|5|12|", replacing
                    // "|12|" with "|" gives "|5|", and the substring drops the trailing bar to
                    // store "|5". The bars also keep 5 from matching inside 15.
                    final String updated = (favoriteEmoticon + "|").replace("|" + emoticon + "|", "|");
                    favoriteEmoticon = updated.substring(0, updated.length() - 1);
                    settings.putString("FavoriteEmoticon", favoriteEmoticon);
                }
            }
        }
    }

    public static void setMessageDraft(String text)
    {
        settings.putString("NewMessage", text);
    }

    public static void addFavoriteEmoticon(long key)
    {
        // No duplicate check is made; an empty value gives '|' followed by the key, so entries
        // written here begin with '|'.
        final String favoriteEmoticon = getFavoriteEmoticons() + "|" + key;
        settings.putString("FavoriteEmoticon", favoriteEmoticon);
    }
}
