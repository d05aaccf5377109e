/*
 * Time picker dialog that rejects times before a set minimum by snapping the picker back to the
 * last accepted time, and shows the accepted time as its title. The constructor reaches the
 * dialog's own TimePicker by reflection so that it receives each change, and setMinTime sets the
 * bound.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Calendar;

public class RestrictedTimePickerDialog extends TimePickerDialog
{
    private final Calendar calendar = Calendar.getInstance();
    private final DateFormat timeFormat;
    /**
     * -1 means no lower bound until setMinTime is called. A max hour of 25 is above any hour the
     * picker reports, so the upper check never rejects.
     */
    private int minHour = -1;
    private int minMinute = -1;
    private int maxHour = 25;
    private int maxMinute = 25;
    private int hour, minute;

    public RestrictedTimePickerDialog(Context context, OnTimeSetListener onTimeSetListener, int hourOfDay, int minute, boolean is24HourView)
    {
        super(context, onTimeSetListener, hourOfDay, minute, is24HourView);

        this.hour = hourOfDay;
        this.minute = minute;

        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        // Listen to the dialog's internal picker so out-of-range times can be reverted.
        try
        {
            final Class<?> classSuper = this.getClass().getSuperclass();
            // The field is looked up on the direct superclass; if it is absent, the exception is
            // ignored and no restriction applies.
            final Field fieldTimePicker = classSuper.getDeclaredField("mTimePicker");

            fieldTimePicker.setAccessible(true);

            TimePicker mTimePicker = (TimePicker) fieldTimePicker.get(this);

            mTimePicker.setOnTimeChangedListener(this);
        }
        catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException ignored)
        {
        }
    }

    public void setMinTime(int hour, int minute)
    {
        minHour = hour;
        minMinute = minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
    {
        boolean validTime = true;

        // With a minimum of 9:30, 9:15 is rejected and 10:00 is accepted.
        if (hourOfDay < this.minHour || (hourOfDay == this.minHour && minute < this.minMinute)) validTime = false;

        if (hourOfDay > this.maxHour || (hourOfDay == this.maxHour && minute > this.maxMinute)) validTime = false;

        if (validTime)
        {
            this.hour = hourOfDay;
            this.minute = minute;
        }

        // Runs for valid and invalid input alike, so a rejected change is replaced by the last
        // accepted hour and minute.
        updateTime(this.hour, this.minute);

        updateTitle(view, this.hour, this.minute);
    }

    private void updateTitle(TimePicker picker, int hour, int minute)
    {
        // Only hour and minute are set on the calendar, and the short time format shows just
        // those.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        setTitle(timeFormat.format(calendar.getTime()));
    }
}
