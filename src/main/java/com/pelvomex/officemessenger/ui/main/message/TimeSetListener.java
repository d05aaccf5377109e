/*
 * Completes a reserved send time after DateSetListener has stored the date in pendingText. The
 * picked time is joined to that date, parsed, shown in the reserve date view and kept in
 * reserveTime.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.util.DateFormats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final ActivityMessageSend activity;

    TimeSetListener(ActivityMessageSend activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour_of_day, int minute) {
        this.activity.pendingTitle = hour_of_day + ":" + minute;
        String date = this.activity.pendingText + " " + this.activity.pendingTitle;
        SimpleDateFormat iso = DateFormats.getInstance().getIsoDateTimeFormat();
        try {
            Date parsed = iso.parse(date);
            this.activity.reserveDateView.setText(iso.format(parsed));
            // The milliseconds are divided by 1,000, so reserveTime holds whole seconds. On a
            // parse failure, neither the view nor reserveTime changes.
            this.activity.reserveTime = parsed.getTime() / 1_000;
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
    }
}
