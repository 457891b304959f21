/*
 * Shows a full-width dialog pinned to the top of the screen that lets the user toggle workout
 * type, player position and difficulty filters, and shows how many results match. The caller
 * passes three boolean arrays and an initial count through newInstance; each button flips one slot
 * of its array and then asks the parent fragment, when it is a Workouts, to filter again and
 * return the new count for the label. Tapping the background or the emulated button closes the
 * dialog.
 */
package com.quavitor.player.ui.shoot;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavitor.player.R;

public class FiltersDialogFragment extends DialogFragment {
    /**
     * Bundle keys under which newInstance stores the three filter arrays and the result count,
     * read back in onViewCreated.
     */
    private static String ARG_TYPE_FILTER = "ARG_TYPE_FILTER";
    private static String ARG_POSITION_FILTER = "ARG_POSITION_FILTER";
    private static String ARG_DIFFICULTY_FILTER = "ARG_DIFFICULTY_FILTER";
    private static String ARG_COUNT = "ARG_COUNT";

    /**
     * Slot meanings follow the button wiring: type [0] workouts and [1] drills; position [0]
     * forward, [1] center and [2] guard; difficulty [0] easy, [1] medium and [2] hard.
     */
    private boolean[] typeFilter;
    private boolean[] positionFilter;
    private boolean[] difficultyFilter;

    private RadioButton workoutsBtn;
    private RadioButton drillsBtn;

    private RadioButton forwardBtn;
    private RadioButton centerBtn;
    private RadioButton guardBtn;

    private RadioButton easyBtn;
    private RadioButton mediumBtn;
    private RadioButton hardBtn;

    private TextView itemsCountLabel;

    public FiltersDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Window tweaks happen here, once the dialog's window exists: top-centred gravity, a
     * transparent background, no dimming behind and full width.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDialog().setCancelable(true);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // Clearing the dim flag keeps the screen behind the dialog at normal brightness.
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    /**
     * The arrays go into the arguments Bundle so they survive fragment recreation; typeFilter
     * needs at least 2 slots and the other two at least 3, or the button handlers index past the
     * end.
     */
    public static FiltersDialogFragment newInstance(int countOfItems,
                                                    boolean[] typeFilter,
                                                    boolean[] positionFilter,
                                                    boolean[] difficultyFilter) {
        FiltersDialogFragment filtersDialogFragment = new FiltersDialogFragment();
        Bundle args = new Bundle();
        args.putBooleanArray(ARG_TYPE_FILTER, typeFilter);
        args.putBooleanArray(ARG_POSITION_FILTER, positionFilter);
        args.putBooleanArray(ARG_DIFFICULTY_FILTER, difficultyFilter);
        args.putInt(ARG_COUNT, countOfItems);
        filtersDialogFragment.setArguments(args);
        return filtersDialogFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemsCountLabel = view.findViewById(R.id.results_tv);
        // The arrays and the starting count are taken from the arguments before the buttons are
        // wired, because the listeners and the initial selection below index into these arrays.
        if (getArguments() != null) {
            typeFilter = getArguments().getBooleanArray(ARG_TYPE_FILTER);
            positionFilter = getArguments().getBooleanArray(ARG_POSITION_FILTER);
            difficultyFilter = getArguments().getBooleanArray(ARG_DIFFICULTY_FILTER);
            updateCountLabel(getArguments().getInt(ARG_COUNT));
        }

        view.findViewById(R.id.emulated_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        workoutsBtn = view.findViewById(R.id.workouts_btn);
        drillsBtn = view.findViewById(R.id.drills_btn);

        forwardBtn = view.findViewById(R.id.forward_btn);
        centerBtn = view.findViewById(R.id.center_pos_btn);
        guardBtn = view.findViewById(R.id.guard_btn);

        easyBtn = view.findViewById(R.id.easy_lvl_btn);
        mediumBtn = view.findViewById(R.id.medium_lvl_btn);
        hardBtn = view.findViewById(R.id.hard_lvl_btn);

        // Each handler flips its button, stores the new state in its array slot, then refreshes
        // the count through updateFilters.
        workoutsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeFilter[0] = toggleFilter(workoutsBtn);
                updateFilters();
            }
        });
        drillsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeFilter[1] = toggleFilter(drillsBtn);
                updateFilters();
            }
        });

        forwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                positionFilter[0] = toggleFilter(forwardBtn);
                updateFilters();
            }
        });
        centerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                positionFilter[1] = toggleFilter(centerBtn);
                updateFilters();
            }
        });
        guardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                positionFilter[2] = toggleFilter(guardBtn);
                updateFilters();
            }
        });

        easyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                difficultyFilter[0] = toggleFilter(easyBtn);
                updateFilters();
            }
        });
        mediumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                difficultyFilter[1] = toggleFilter(mediumBtn);
                updateFilters();
            }
        });
        hardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                difficultyFilter[2] = toggleFilter(hardBtn);
                updateFilters();
            }
        });

        // Initial visual state comes from the passed-in arrays; setSelected does not fire the
        // click listeners, so this does not trigger updateFilters.
        workoutsBtn.setSelected(typeFilter[0]);
        drillsBtn.setSelected(typeFilter[1]);

        forwardBtn.setSelected(positionFilter[0]);
        centerBtn.setSelected(positionFilter[1]);
        guardBtn.setSelected(positionFilter[2]);

        easyBtn.setSelected(difficultyFilter[0]);
        mediumBtn.setSelected(difficultyFilter[1]);
        hardBtn.setSelected(difficultyFilter[2]);

        view.findViewById(R.id.bg_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isAdded check prevents dismiss from being called when the fragment is no
                // longer attached.
                if (isAdded()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Flips the view's selected state and returns the new value, for example an unselected button
     * becomes selected and true is returned.
     */
    private static boolean toggleFilter(View view) {
        view.setSelected(!view.isSelected());
        return view.isSelected();
    }

    private void updateCountLabel(int length) {
        // The count is formatted into the results pattern string, so the label reads as a sentence
        // rather than a bare number.
        itemsCountLabel.setText(getString(R.string.filter_dialog_results_pattern, length));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workout_filter_layout, container);
    }

    /**
     * Filtering is delegated to a Workouts parent, whose returned count is shown; with any other
     * parent the arrays still change but the label keeps its old count.
     */
    private void updateFilters() {
        if (getParentFragment() instanceof Workouts) {
            updateCountLabel(((Workouts) getParentFragment()).updateFilters(typeFilter, positionFilter, difficultyFilter));
        }
    }
}
