/*
 * Provides one shared instance that lazily builds and caches one SimpleDateFormat per pattern, so
 * repeated calls return the same formatter object. Neither the instance nor the formatters are
 * created under a lock. SimpleDateFormat keeps mutable state while formatting and parsing, so a
 * formatter from here must not be used by two threads at once. Each formatter takes the default
 * locale at its first use and keeps it afterwards.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

  private static DateFormats instance;

  private SimpleDateFormat isoDateFormat;
  private SimpleDateFormat amPmTimeFormat;
  private SimpleDateFormat dottedDateFormat;
  private SimpleDateFormat dottedDateTimeFormat;
  private SimpleDateFormat isoDateTimeFormat;
  private SimpleDateFormat dottedDateWeekdayFormat;
  private SimpleDateFormat fileTimestampFormat;
  private SimpleDateFormat hourFormat;
  private SimpleDateFormat minuteFormat;

  public static DateFormats getInstance() {
    if (instance == null) {
      instance = new DateFormats();
    }

    return instance;
  }

  public SimpleDateFormat getHourFormat() {
    if (hourFormat == null) {
      // HH is the hour from 0 to 23, so 15:07 gives 15.
      hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
    }

    return hourFormat;
  }

  public SimpleDateFormat getAmPmTimeFormat() {
    if (amPmTimeFormat == null) {
      // aa puts the AM/PM marker first and hh is the hour from 1 to 12, so 15:07 gives PM 03:07 in
      // an English locale. The marker text follows the default locale.
      amPmTimeFormat = new SimpleDateFormat("aa hh:mm", Locale.getDefault());
    }

    return amPmTimeFormat;
  }

  public SimpleDateFormat getMinuteFormat() {
    if (minuteFormat == null) {
      minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
    }

    return minuteFormat;
  }

  public SimpleDateFormat getIsoDateFormat() {
    if (isoDateFormat == null) {
      isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    return isoDateFormat;
  }

  public SimpleDateFormat getDottedDateFormat() {
    if (dottedDateFormat == null) {
      // Same fields as the ISO date, but separated by dots.
      dottedDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    }

    return dottedDateFormat;
  }

  public SimpleDateFormat getDottedDateWeekdayFormat() {
    if (dottedDateWeekdayFormat == null) {
      // E appends the short weekday name in parentheses, in the default locale's language.
      dottedDateWeekdayFormat = new SimpleDateFormat("yyyy.MM.dd (E)", Locale.getDefault());
    }

    return dottedDateWeekdayFormat;
  }

  public SimpleDateFormat getFileTimestampFormat() {
    if (fileTimestampFormat == null) {
      // Underscores replace every separator so the text can be used in file names; a time of
      // 15:07:09 ends in _15_07_09.
      fileTimestampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
    }

    return fileTimestampFormat;
  }

  public SimpleDateFormat getDottedDateTimeFormat() {
    if (dottedDateTimeFormat == null) {
      // Combines the dotted date with the 12-hour time and leading marker of getAmPmTimeFormat.
      dottedDateTimeFormat = new SimpleDateFormat("yyyy.MM.dd aa hh:mm", Locale.getDefault());
    }

    return dottedDateTimeFormat;
  }

  public SimpleDateFormat getIsoDateTimeFormat() {
    if (isoDateTimeFormat == null) {
      // Puts a 24-hour time without seconds after the ISO date.
      isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    }

    return isoDateTimeFormat;
  }

}
