/*
 * Formats dates and times with the shared DateFormats patterns. highlight marks every
 * case-insensitive, non-overlapping occurrence of a target in a text with a translucent background
 * span, using one color for the current match and another for the rest.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;

import app.util.DateFormats;

public class ChatTextHelper {
    public static String formatDate(long date) {
        return DateFormats.getInstance().getDottedDateWeekdayFormat().format(date);
    }

    public static String formatTime(long time) {
        return DateFormats.getInstance().getAmPmTimeFormat().format(time);
    }

    public static SpannableStringBuilder highlight(String text, String target, boolean isCurrentMatch) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        // Lowercasing char by char keeps the lowered text the same length as the original, so
        // indexes found in it line up with the spannable built from the original.
        target = lowerPerChar(target);
        text = lowerPerChar(text);
        // an empty target would match at the same index forever
        if (target.isEmpty()) {
            return spannableString;
        }
        int start = text.indexOf(target);
        int end;

        while (start >= 0) {
            end = start + target.length();
            final BackgroundColorSpan bgdColorSpan = isCurrentMatch
                    ? new BackgroundColorSpan(0x5060BBFC)
                    : new BackgroundColorSpan(0x50AAAAAA);
            spannableString.setSpan(bgdColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // start + end - start equals end, so the search resumes right after the match. For
            // target "aa" in "aaaa" this yields spans 0–2 and 2–4.
            start = text.indexOf(target, start + end - start);
        }
        return spannableString;
    }

    private static String lowerPerChar(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
