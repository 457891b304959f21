/*
 * Builds a dialog with a month picker and a year picker side by side, and reports the pair to a
 * listener when OK is pressed. Callers create it with newInstance, which stores the year range as
 * fragment arguments, then call the three-argument show, which keeps the listener in a plain field
 * before showing. onCreateDialog reads the range back from the arguments and builds both pickers.
 * The listener is never written to the arguments, so it only exists on the instance that show was
 * called on.
 */
package com.quavitor.player.statistics.pickers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quavitor.player.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a month and a year within [minYear, maxYear]. It starts on the current month and year
 * (the year kept within the range). The month is reported zero-based, as Calendar.MONTH.
 */
public class MonthYearPickerDialog extends DialogFragment {
    /**
     * Keys for the year bounds in the arguments bundle, written by newInstance and read in
     * onCreateDialog.
     */
    private static final String ARG_MIN_YEAR = "ARG_MIN_YEAR";
    private static final String ARG_MAX_YEAR = "ARG_MAX_YEAR";

    public interface OnDatePickListener {
        void onValuesPicked(int year, int month);
    }

    private OnDatePickListener listener;

    /**
     * The range goes into the arguments because a recreated fragment is built with the no-argument
     * constructor and gets only its arguments back.
     */
    public static MonthYearPickerDialog newInstance(int minYear, int maxYear) {
        MonthYearPickerDialog dialog = new MonthYearPickerDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MIN_YEAR, minYear);
        args.putInt(ARG_MAX_YEAR, maxYear);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * This is where the listener is set; showing through the plain show(manager, tag) leaves it
     * null, so OK then reports nothing.
     */
    public void show(FragmentManager manager, String tag, OnDatePickListener listener) {
        this.listener = listener;
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // Requires a dialog made by newInstance, since getArguments() is null when no arguments
        // were set.
        int minYear = getArguments().getInt(ARG_MIN_YEAR);
        int maxYear = getArguments().getInt(ARG_MAX_YEAR);

        final NumberPicker monthPicker = new NumberPicker(getContext());
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // For Locale.US, getMonths yields 13 entries, so only the first 12 are kept to match
        // values 0 to 11; the names are English whatever the device language.
        monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols(Locale.US).getMonths(), 12));
        // Calendar.MONTH is zero-based, so it indexes the names directly, e.g. March is 2.
        monthPicker.setValue(now.get(Calendar.MONTH));

        final NumberPicker yearPicker = new NumberPicker(getContext());
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        // Clamps the current year into the range: with range 2015 to 2020 in 2023 it starts on
        // 2020, and with 2025 to 2030 it starts on 2025.
        yearPicker.setValue(Math.max(minYear, Math.min(maxYear, now.get(Calendar.YEAR))));

        LinearLayout pickers = new LinearLayout(getContext());
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 on both pickers splits the row into equal halves.
        pickers.addView(monthPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        pickers.addView(yearPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        return new AlertDialog.Builder(getContext())
                .setView(pickers)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // A dialog restored after recreation has no listener, so the pick is dropped.
                        if (listener != null) {
                            // Year first, then month, in the order the interface declares them.
                            listener.onValuesPicked(yearPicker.getValue(), monthPicker.getValue());
                        }
                    }
                })
                .create();
    }
}
