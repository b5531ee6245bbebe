/*
 * Shows a platform date picker dialog that starts on a given date, or on today's date by default,
 * and passes the picked date to a registered listener. The fragment itself is the dialog's
 * date-set callback, and onDateSet adds epoch milliseconds before calling out. Months use
 * Calendar's zero-based numbering throughout.
 */
package cn.com.zennotor.lib.core.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    DatePickerDialog datePickerDialog;
    /**
     * Starting date for the dialog; newInstance overwrites the constructor's defaults before
     * onCreateDialog reads them.
     */
    int year, month, day;

    OnDatePickerListener onDatePickerListener;

    public DatePickerFragment() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    public static DatePickerFragment newInstance(int year, int month, int day) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.year = year;
        datePickerFragment.month = month;
        datePickerFragment.day = day;
        return datePickerFragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if(onDatePickerListener != null) {
            Calendar calendar = Calendar.getInstance();
            // Calendar.set changes only the date fields, so the millisecond value keeps the time
            // of day at which the pick happened.
            calendar.set(year, month, day);

            onDatePickerListener.onDateSet(this, year, month, day, calendar.getTimeInMillis());
        }
    }

    public void updateDate(int year, int month, int day) {
        // datePickerDialog is assigned only in onCreateDialog, so this must be called after the
        // dialog has been created.
        datePickerDialog.updateDate(year, month, day);
    }

    public void setOnDatePickerListener(OnDatePickerListener onDatePickerListener) {
        this.onDatePickerListener = onDatePickerListener;
    }

    public interface OnDatePickerListener {
        void onDateSet(DatePickerFragment datePickerFragment, int year, int month, int day, long date);
    }
}
