/*
 * Lets the user choose an age bracket and an entry type for a leaderboard and hands both choices
 * back to the calling activity. The starting keys come from the fragment arguments, defaulting to
 * "ALL", and are mirrored into two radio groups. Each check change overwrites the matching key
 * string. The Done menu item and a released back key both call applyFilters, which returns
 * RESULT_OK with the two keys as extras under the argument names and finishes the activity.
 */
package com.quavitor.player.ui.camps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.quavitor.player.R;
import com.quavitor.player.ui.STBaseFragment;

public class VCLeaderboardFiltersFragment extends STBaseFragment {

    private static final String TAG = VCLeaderboardFiltersFragment.class.getName();
    public static final String ARG_SELECTED_AGE_FILTER = "ARG_SELECTED_AGE_FILTER";
    public static final String ARG_SELECTED_ENTRY_TYPE_FILTER = "ARG_SELECTED_ENTRY_TYPE_FILTER";

    private RadioGroup ageFiltersRadioGroup;
    private RadioGroup entryTypeFiltersRadioGroup;

    /**
     * Plain string keys written into the result; the radio listeners only ever set "ALL", "0-11",
     * "12-17", "18-100", "MANUAL" or "SENSORS".
     */
    private String selectedAgeFilterKey;
    private String selectedEntryTypeFilterKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key falls back to "ALL"; the arguments bundle must be set, normally through
        // createArguments.
        selectedAgeFilterKey = getArguments().getString(ARG_SELECTED_AGE_FILTER, "ALL");
        selectedEntryTypeFilterKey = getArguments().getString(ARG_SELECTED_ENTRY_TYPE_FILTER, "ALL");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call the Done item from leaderboard_filters_menu would not be shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.leaderboard_filters_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_done_filters_editing) {
            applyFilters();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderboard_filters, container, false);
    }

    /**
     * The same key names are used for the result extras, so a caller can read the result with the
     * keys it passed in.
     */
    public static Bundle createArguments(String selectedAgeFilterKey, String selectedEntryTypeFilterKey) {

        Bundle args = new Bundle();
        args.putString(ARG_SELECTED_AGE_FILTER, selectedAgeFilterKey);
        args.putString(ARG_SELECTED_ENTRY_TYPE_FILTER, selectedEntryTypeFilterKey);

        return args;
    }

    private void applyFilters() {
         Intent data = new Intent();
        data.putExtra(ARG_SELECTED_AGE_FILTER, selectedAgeFilterKey);
        data.putExtra(ARG_SELECTED_ENTRY_TYPE_FILTER, selectedEntryTypeFilterKey);

        // The result is always RESULT_OK, even when nothing changed, and it must be set before
        // finish for the caller to receive it.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ageFiltersRadioGroup = (RadioGroup) view.findViewById(R.id.age_filters_radio_group);
        ageFiltersRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioButtonId) {
                // Ids outside these cases leave the current key unchanged.
                switch (checkedRadioButtonId) {
                    case R.id.filter_all_ages_label:
                        selectedAgeFilterKey = "ALL";
                        break;
                    case R.id.filter_11_under_label:
                        selectedAgeFilterKey = "0-11";
                        break;
                    case R.id.filter_12_17_label:
                        selectedAgeFilterKey = "12-17";
                        break;
                    case R.id.filter_filter_18_above_label:
                        selectedAgeFilterKey = "18-100";
                        break;
                }
            }
        });

        entryTypeFiltersRadioGroup = (RadioGroup) view.findViewById(R.id.entry_type_filters_radio_group);
        entryTypeFiltersRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioButtonId) {
                switch (checkedRadioButtonId) {
                    case R.id.entry_type_filter_all:
                        selectedEntryTypeFilterKey = "ALL";
                        break;
                    case R.id.filter_manual_entry_label:
                        selectedEntryTypeFilterKey = "MANUAL";
                        break;
                    case R.id.filter_quavitor_approved_label:
                        selectedEntryTypeFilterKey = "SENSORS";
                        break;
                }
            }
        });

        // Runs after the listeners are attached, so each check() fires a listener that writes back
        // the same key; an unrecognised key checks nothing and is returned unchanged.
        initFiltersState();

        // The root view must be able to take focus to receive key events; back is consumed on
        // ACTION_UP, so leaving by back also returns the current filters instead of cancelling.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_UP) {
                    applyFilters();
                    return true;
                }
                return false;
            }
        });

    }

    private void initFiltersState() {

        // This mapping must match the listener switches above, or a restored key and the checked
        // button would disagree.
        if ("ALL".equals(selectedAgeFilterKey)) {

            ageFiltersRadioGroup.check(R.id.filter_all_ages_label);
        } else if ("0-11".equals(selectedAgeFilterKey)) {

            ageFiltersRadioGroup.check(R.id.filter_11_under_label);
        } else if ("12-17".equals(selectedAgeFilterKey)) {

            ageFiltersRadioGroup.check(R.id.filter_12_17_label);
        } else if ("18-100".equals(selectedAgeFilterKey)) {

            ageFiltersRadioGroup.check(R.id.filter_filter_18_above_label);
        }

        if ("ALL".equals(selectedEntryTypeFilterKey)) {

            entryTypeFiltersRadioGroup.check(R.id.entry_type_filter_all);
        } else if ("MANUAL".equals(selectedEntryTypeFilterKey)) {

            entryTypeFiltersRadioGroup.check(R.id.filter_manual_entry_label);
        } else if ("SENSORS".equals(selectedEntryTypeFilterKey)) {

            entryTypeFiltersRadioGroup.check(R.id.filter_quavitor_approved_label);
        }

    }
}
