/*
 * Lets the user pick a duration in seconds with a minutes wheel and a seconds wheel, and returns
 * the total to a listener. newInstance stores the mode, start value and bounds as arguments,
 * onCreate reads them into fields, and onAttach finds the listener. onCreateDialog splits the
 * start value into wheel positions and rebuilds the seconds from them on OK. The mode decides
 * whether the seconds wheel moves in steps of 10 or of 1.
 */
package com.quavitor.player.common.widgets.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.quavitor.player.R;

/**
 * Dialog to pick a duration in minutes and seconds
 */
public class DurationPickerDialogFragment extends DialogFragment {

    private static final String ARG_DURATION = "ARG_DURATION";
    private static final String ARG_MODE = "ARG_MODE";
    private static final String ARG_MAX_VALUE = "ARG_MAX_VALUE";
    private static final String ARG_MIN_VALUE = "ARG_MIN_VALUE";

    private ResultListener resultListener;
    public enum Mode {
        // Seconds are picked in steps of 10
        MODE_TIMED,
        // Seconds are picked one by one
        MODE_NORMAL
    }

    public interface ResultListener {
        void onDurationSet(int duration);
    }

    private Mode mode;
    /**
     * The duration and both bounds are in seconds; only the minutes wheel uses the bounds, and
     * only to whole-minute precision.
     */
    private int duration;
    private int maxDurationValue;
    private int minDurationValue;

    public DurationPickerDialogFragment() {
    }

    public static DurationPickerDialogFragment newInstance(Mode mode, int duration, int minValue, int maxValue) {
        DurationPickerDialogFragment fragment = new DurationPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DURATION, duration);
        args.putInt(ARG_MIN_VALUE, minValue);
        args.putInt(ARG_MAX_VALUE, maxValue);
        args.putSerializable(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.duration = getArguments().getInt(ARG_DURATION, 0);
            this.minDurationValue = getArguments().getInt(ARG_MIN_VALUE, 0);
            // The 0 and 180 fallbacks apply only when a key is missing; newInstance always writes
            // all four.
            this.maxDurationValue = getArguments().getInt(ARG_MAX_VALUE, 180);
            this.mode = (Mode) getArguments().getSerializable(ARG_MODE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is preferred. The parent fragment is used only when the activity is not a
        // ResultListener, and with neither, OK does nothing.
        if (activity != null && activity instanceof ResultListener) {
            resultListener = (ResultListener) activity;
        }
        if (resultListener == null && getParentFragment() != null &&
                getParentFragment() instanceof ResultListener) {
            resultListener = (ResultListener) getParentFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View view = inflater.inflate(R.layout.duration_picker, null);

        final NumberPicker secondsPicker;

        // For example, 135 seconds gives min 2 and sec 15.
        int sec = duration % 60;
        int min = duration / 60;

        // Bounds are cut to whole minutes: a minimum of 30 and a maximum of 180 give minutes 0 to
        // 3.
        int min_min_val = minDurationValue / 60;
        int min_max_val = maxDurationValue / 60;

        final NumberPicker minutesPicker = (NumberPicker) view.findViewById(R.id.min_picker);
        minutesPicker.setMinValue(min_min_val);
        minutesPicker.setMaxValue(min_max_val);
        // There is one label per minute position, because setDisplayedValues needs exactly max -
        // min + 1 entries; the 0 to 3 range needs 4.
        final String[] minValues = new String[min_max_val - min_min_val + 1];
        for (int i = 0; i < minValues.length; i++) {
            minValues[i] = (min_min_val + i) + " min";
        }
        minutesPicker.setDisplayedValues(minValues);
        minutesPicker.setValue(min);

        switch (mode) {
            case MODE_TIMED:
                secondsPicker = (NumberPicker) view.findViewById(R.id.sec_picker);
                secondsPicker.setMinValue(0);
                secondsPicker.setMaxValue(5);
                final String[] secondValues = {"0 sec", "10 sec", "20 sec",
                        "30 sec", "40 sec", "50 sec"};
                secondsPicker.setDisplayedValues(secondValues);

                // Seconds are truncated to the lower step. A start of 135 puts 15 seconds at
                // position 1, "10 sec", so confirming without a change returns 2 * 60 + 1 * 10 =
                // 130.
                secondsPicker.setValue(sec / 10);

                return new AlertDialog.Builder(getActivity())
                        .setView(view)
                        .setTitle(R.string.select_duration)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (resultListener != null) {
                                    // Multiplying the wheel position by 10 turns the step index
                                    // back into seconds. The minutes wheel already holds real
                                    // minutes because its min and max are minute counts.
                                    resultListener.onDurationSet(minutesPicker.getValue() * 60
                                            + secondsPicker.getValue() * 10);
                                }
                            }
                        })
                        .create();

            case MODE_NORMAL:
                secondsPicker = (NumberPicker) view.findViewById(R.id.sec_picker);
                secondsPicker.setMinValue(0);
                secondsPicker.setMaxValue(59);
                String[] allSecondVals = new String[60];
                for (int i = 0; i < 60; i++) {
                    allSecondVals[i] = i + " sec";
                }
                secondsPicker.setDisplayedValues(allSecondVals);

                // Each position is the second itself, so 135 seconds is restored exactly and OK
                // returns 2 * 60 + 15 = 135.
                secondsPicker.setValue(sec);

                return new AlertDialog.Builder(getActivity())
                        .setView(view)
                        .setTitle(R.string.select_duration)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (resultListener != null) {
                                    resultListener.onDurationSet(minutesPicker.getValue() * 60
                                            + secondsPicker.getValue());
                                }
                            }
                        })
                        .create();
        }

        return null;
    }
}
