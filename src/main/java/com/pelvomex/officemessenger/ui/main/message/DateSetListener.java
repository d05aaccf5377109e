/*
 * Handles the date chosen for a reserved send. It stores the date as text in the activity's
 * pendingText and then opens the time picker, passing true when the picked day equals the day five
 * minutes from now.
 */
package com.pelvomex.officemessenger.ui.main.message;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.util.DateFormats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final ActivityMessageSend activity;

    DateSetListener(ActivityMessageSend activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day_of_month) {
        // Compare the picked date with the date five minutes from now
        long date = System.currentTimeMillis() + ((1_000 * 60) * 5);
        Date current = new Date(date);
        SimpleDateFormat iso = DateFormats.getInstance().getIsoDateFormat();
        String current_str = iso.format(current);
        // DatePicker months start at 0, which is why one is added. Fields are not zero-padded, so
        // year y, month 0 and day 7 give "y-1-7".
        this.activity.pendingText = year + "-" + (month + 1) + "-" + day_of_month;
        String picked_str;
        try {
            // Parsing and then reformatting puts the unpadded text into the same form as
            // current_str, so the two strings can be compared.
            picked_str = iso.format(iso.parse(this.activity.pendingText));
        } catch (ParseException exception) {
            exception.printStackTrace();
            picked_str = "";
        }
        if (current_str.equals(picked_str)) {
            ActivityMessageSend.openReserveTimePicker(activity, true);
        } else {
            ActivityMessageSend.openReserveTimePicker(activity, false);
        }
    }
}
