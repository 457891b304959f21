/*
 * Shows a time picker seeded from an optional timestamp argument and reports the chosen hour and
 * minute to the activity or parent fragment that implements ResultListener. newInstance stores the
 * time as milliseconds, onCreate restores it, and onCreateDialog splits it into hour and minute.
 */
package com.quavitor.player.common.widgets.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface ResultListener {
        void onTimeSelected(final int hourOfDay, final int minute);
    }

    public static TimePickerDialogFragment newInstance(final Date time){
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putLong(ARG_TIME, time.getTime());

        fragment.setArguments(arguments);
        return fragment;

    }
    private static final String ARG_TIME = "ARG_TIME";

    /**
     * Holds the moment the fragment was constructed until onCreate finds a usable argument.
     */
    private Date time = new Date();

    private ResultListener resultListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The -1 default and the positive check mean a missing key, zero or a negative
            // timestamp all keep the construction-time fallback.
            final long timeFromArgs = getArguments().getLong(ARG_TIME, -1L);
            if (timeFromArgs > 0){
                time = new Date(timeFromArgs);
            }
        }

    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The activity is preferred; when no listener is found, onTimeSet drops the result.
        if (activity != null && activity instanceof ResultListener) {
            resultListener = (ResultListener) activity;
        }
        if (resultListener == null && getParentFragment() != null && getParentFragment() instanceof ResultListener) {
            resultListener = (ResultListener) getParentFragment();
        }

    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        c.setTime(time);

        final int hour = c.get(Calendar.HOUR_OF_DAY);
        final int minute = c.get(Calendar.MINUTE);

        // false asks for a 12-hour display, but the seed hour comes from HOUR_OF_DAY (0–23), and
        // the listener also receives hours in 0–23.
        return new TimePickerDialog(getActivity(), this, hour, minute, false);
    }

    public final void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        if (resultListener!=null) {
            resultListener.onTimeSelected(hourOfDay, minute);
        }
    }
}
