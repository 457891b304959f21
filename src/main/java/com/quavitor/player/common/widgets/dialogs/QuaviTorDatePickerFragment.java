/*
 * Shows a date picker dialog whose range and starting day come from optional minimum, maximum and
 * selected timestamps in the fragment arguments. The factory methods store each non-null date as
 * milliseconds, and onCreate turns them back into dates. onCreateDialog then widens the bounds to
 * whole days, fills in defaults and clamps the selection before building the dialog. The picked
 * day goes to whichever of the hosting activity or the parent fragment implements ResultListener,
 * as found in onAttach.
 */
package com.quavitor.player.common.widgets.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.quavitor.player.utils.log.Log;

import java.util.Calendar;
import java.util.Date;

public class QuaviTorDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {



    /**
     * Receives the picked day with the current clock time as its time of day, because onDateSet
     * overwrites only year, month and day.
     */
    public interface ResultListener {
        void onDateSelected(Date date);
    }


    private static final String ARG_MAX_DATE = "ARG_MAX_DATE";
    private static final String ARG_MIN_DATE = "ARG_MIN_DATE";
    private static final String ARG_SELECTED_DATE = "ARG_SELECTED_DATE";

    /**
     * These stay null until onCreate finds their keys; onCreateDialog then replaces all three with
     * non-null values.
     */
    private Date maxDate;
    private Date minDate;
    private Date selectedDate;

    private ResultListener resultListener;

    public QuaviTorDatePickerFragment() {
    }


    public static QuaviTorDatePickerFragment newInstance(final Date maxDate, final Date selectedDate){
        final QuaviTorDatePickerFragment fragment = new QuaviTorDatePickerFragment();
        final Bundle arguments = createArguments(maxDate, selectedDate);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static QuaviTorDatePickerFragment newInstance(final Date minDate, final Date maxDate, final Date selectedDate){
        final QuaviTorDatePickerFragment fragment = new QuaviTorDatePickerFragment();
        final Bundle arguments = createArguments(minDate, maxDate, selectedDate);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Used when there is no lower bound; the missing key makes onCreateDialog fall back to its
     * built-in earliest day.
     */
    private static Bundle createArguments(final Date maxDate, Date selectedDate){
        return createArguments(null, maxDate, selectedDate);
    }

    /**
     * Null dates are left out of the bundle rather than stored, so containsKey in onCreate is what
     * tells an unset bound from a set one.
     */
    private static Bundle createArguments(final Date minDate, final Date maxDate, Date selectedDate){
        final Bundle ret = new Bundle();
        if (minDate != null){
            ret.putLong(ARG_MIN_DATE, minDate.getTime());
        }
        if (maxDate != null){
            ret.putLong(ARG_MAX_DATE, maxDate.getTime());
        }
        if (selectedDate!=null){
            ret.putLong(ARG_SELECTED_DATE, selectedDate.getTime());
        }

        return ret;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The activity wins when both it and the parent fragment implement ResultListener; if
        // neither does, selections are dropped.
        if (activity != null && activity instanceof ResultListener) {
            resultListener = (ResultListener) activity;
        }
        if (resultListener == null && getParentFragment() != null && getParentFragment() instanceof ResultListener) {
            resultListener = (ResultListener) getParentFragment();
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_MAX_DATE)) {
                maxDate = new Date(getArguments().getLong(ARG_MAX_DATE));
            }
            if (getArguments().containsKey(ARG_MIN_DATE)) {
                minDate = new Date(getArguments().getLong(ARG_MIN_DATE));
            }
            if (getArguments().containsKey(ARG_SELECTED_DATE)) {
                selectedDate = new Date(getArguments().getLong(ARG_SELECTED_DATE));
            }
        }

    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();


        // With no maximum, today is the last selectable day.
        if (maxDate == null) {
            c.setTime(new Date());
        } else {
            c.setTime(maxDate);
        }

        // Pushing the maximum to 23:59:59 makes the whole last day selectable; for example, a
        // maximum at 14:30 on some day becomes 23:59:59 of that same day.
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        maxDate = c.getTime();


        // The calendar still holds the maximum's time of day here, so the reset below is what
        // moves the minimum to the start of its day.
        if (minDate == null) {
            c.set(1900, Calendar.JANUARY, 1);
        } else {
            c.setTime(minDate);
        }

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        minDate = c.getTime();

        // A missing or out-of-range selection falls back to the end of the maximum day; for
        // example, a selection one day past the maximum opens the picker on the maximum day.
        if (selectedDate == null
                || selectedDate.before(minDate)
                || selectedDate.after(maxDate)) {
            selectedDate = maxDate;
        }

        c.setTime(selectedDate);
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

        final DatePicker datePicker = datePickerDialog.getDatePicker();
        // DatePicker takes its bounds as epoch milliseconds.
        datePicker.setMaxDate(maxDate.getTime());
        datePicker.setMinDate(minDate.getTime());

        Log.d(getClass().getSimpleName(), "dialog created");

        return datePickerDialog;
    }

    /**
     * month arrives zero-based from DatePicker, which matches Calendar.MONTH, so it is passed
     * through unchanged.
     */
    public final void onDateSet(final DatePicker view, final int year, final int month, final int day) {
        if (resultListener != null) {
            final Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            resultListener.onDateSelected(c.getTime());
        }
    }
}
