/*
 * Builds the rows of a list of manual shot entries, each with a location picker, makes and
 * attempts fields and a delete button. getView binds each row's view holder to its Shot, and
 * picker choices, field edits and deletions write straight back into that Shot or the adapter's
 * list. Per-shot flags decide which fields are enabled, while the adapter-wide isEditable flag
 * controls delete buttons and whether picking a location also stores its position. When a row is
 * first inflated, ids kept in nextIds chain the numeric fields so the keyboard's next action moves
 * down the rows.
 */
package com.quavitor.player.ui.workouts.manual;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.common.widgets.PickerView;
import com.quavitor.player.common.widgets.QuaviTorNumericEditText;
import com.quavitor.player.obj.LocationType;
import com.quavitor.player.obj.ManualDrill;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.log.Log;

import java.util.LinkedList;
import java.util.List;

public class ManualShotsListAdapter extends ArrayAdapter<ManualShotsListAdapter.Shot> {

    private static final String TAG = ManualShotsListAdapter.class.getName();
    /**
     * Changed through setIsEditable; read when binding delete buttons and inside the location
     * listener at the moment a value is picked.
     */
    private boolean isEditable;
    /**
     * Zero or less selects item_manual_drill_shot in getView; the three-argument constructor
     * passes 0.
     */
    private int itemLayoutResId;
    private InputMethodManager inputMethodManager;

    /*
    * List of next focus down views in Edit Texts to make the flow of makes and attempts sequential and logical
    * */
    private List<Integer> nextIds = new LinkedList<>();

    public ManualShotsListAdapter(Context context, List<Shot> drills, boolean isEditable) {
        this(context, 0, drills, isEditable);
    }

    public ManualShotsListAdapter(Context context, int itemLayoutResId, List<Shot> drills, boolean isEditable) {
        super(context, 0, drills);

        this.itemLayoutResId = itemLayoutResId;
        this.isEditable = isEditable;
        // Used to bring up the soft keyboard after a field that held 0 is cleared on focus.
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;

        // Redraws the rows so delete buttons follow the new mode.
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Shot shot = getItem(position);
        final ViewHolder viewHolder;
        final View rowView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if(itemLayoutResId <= 0)
                rowView = inflater.inflate(R.layout.item_manual_drill_shot, parent, false);
            else
                rowView = inflater.inflate(itemLayoutResId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.makesField = (QuaviTorNumericEditText) rowView.findViewById(R.id.makes_field);
            // When a field showing 0 gains focus it is emptied so the user types over it; the text
            // watcher stores 0 for empty text, so the shot's count stays the same. Flag 1 is
            // InputMethodManager.SHOW_IMPLICIT.
            viewHolder.makesField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    EditText editText = (EditText) view;
                    String value = editText.getText().toString();
                    if(isFocused && "0".equals(value)){
                        editText.setText("");
                        inputMethodManager.showSoftInput(editText, 1);
                    }
                }
            });
            viewHolder.locationIndex = (TextView) rowView.findViewById(R.id.location_index);
            viewHolder.attemptsField = (QuaviTorNumericEditText) rowView.findViewById(R.id.attempts_field);
            viewHolder.attemptsField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    EditText editText = (EditText) view;
                    String value = editText.getText().toString();
                    if(isFocused && "0".equals(value)){
                        editText.setText("");
                        inputMethodManager.showSoftInput(editText, 1);
                    }
                }
            });

            // Builds the keyboard focus chain. Every row but the last reuses the id stored at its
            // own index in nextIds, or creates and stores one, and makes it the next-focus-down
            // target of both of its fields.
            if(position != getCount() -1){
                // For three rows inflated in order, row 0 creates id A at index 0, row 1 creates B
                // at index 1 and the last row stores nothing. An id is stored only when position
                // equals the list size, so a row inflated ahead of that uses an id no later row
                // will reuse.
                int nextFocusViewId = position < nextIds.size() ? nextIds.get(position) : View.generateViewId();
                Log.d(TAG, "nextIds.size = " + nextIds.size() + ", position = " + position);
                if(position == nextIds.size())
                    nextIds.add(position, nextFocusViewId);
                viewHolder.attemptsField.setNextFocusDownId(nextFocusViewId);
                viewHolder.makesField.setNextFocusDownId(nextFocusViewId);
            }

            // Row p gives nextIds[p-1] to its first enabled field, makes before attempts, closing
            // the link from row p-1: in the example row 1's makes field becomes A and row 2's
            // becomes B. This runs only at inflation, so a recycled row keeps the ids and flags
            // from the position it was first built for.
            if(position > 0 && nextIds.size() > position -1){
                if(shot.canEditMakes)
                    viewHolder.makesField.setId(nextIds.get(position -1));
                else if (shot.canEditAttempts)
                    viewHolder.attemptsField.setId(nextIds.get(position -1));
            }

            viewHolder.locationField = (PickerView) rowView.findViewById(R.id.location_field);
            // Each new row gets its own adapter over the app's location types, used below to find
            // the selected item by key.
            viewHolder.locationField.setAdapter(new LocationTypeAdapter(
                    getContext(), App.getInstance().getAppDataLoadManager().getLocationTypes()));

            //we don't want an editable textView
            viewHolder.locationField.setFocusable(false);
            viewHolder.locationField.setFocusableInTouchMode(false);

            viewHolder.locationField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "locationField onClick");
                }
            });
            viewHolder.deleteBtn = (ImageView) rowView.findViewById(R.id.delete_btn);

            // Listeners are made once per inflated row but read detailsObj through this holder
            // when they fire, so after recycling they act on whichever Shot the row shows now.
            final ViewHolder tempViewHolder = viewHolder;

            viewHolder.locationField.setOnValueChangedListener(new PickerView.OnValueChangedListener() {
                @Override
                public void onValueChanged(Object newVal) {

                    LocationType location = (LocationType) newVal;
                    if(location != null) {
                        // The position is resolved from the key only while editable, so in
                        // read-only mode the earlier position stays; clearing the pick nulls the
                        // zone but leaves the position.
                        tempViewHolder.detailsObj.setLocationZone(location.getKey());

						/* the location position is only updated while the list is editable */
                        if(tempViewHolder.detailsObj.getLocationZone() != null && isEditable){
                            tempViewHolder.detailsObj.setLocation(App.getInstance().getAppDataLoadManager()
									.getLocationPositionForKey(tempViewHolder.detailsObj.getLocationZone()));
                        }

                    }
                    else{
                        tempViewHolder.detailsObj.setLocationZone(null);
                    }

                    // Rebinds the visible rows from their Shots after the change.
                    notifyDataSetChanged();
                }
            });

            viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removes the Shot currently bound to this row from the adapter's list, which
                    // by default also redraws the list.
                    remove(tempViewHolder.detailsObj);
                }
            });

            viewHolder.makesField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void afterTextChanged(Editable editable) {
                    String text = editable.toString();
                    // Empty text counts as 0; other text goes through Integer.parseInt, which
                    // throws NumberFormatException for text that is not a valid int, such as a
                    // value above 2147483647.
                    tempViewHolder.detailsObj.setMakeCount(
							TextUtils.isEmpty(text) ? 0 :
									Integer.parseInt(text));
                }
            });

            viewHolder.attemptsField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Same rule as makes: an emptied field stores 0 attempts.
                    String text = editable.toString();
                    /** exclude the case that user manually deletes the attempts value */
					tempViewHolder.detailsObj.setAttemptCount(
							TextUtils.isEmpty(text) ? 0 :
									Integer.parseInt(text));
                }
            });

            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Column headers appear only in the first row.
        final boolean showHeader = (position == 0);

        ViewUtils.changeVisibility(rowView, R.id.shotLocationHeader, showHeader);
        ViewUtils.changeVisibility(rowView, R.id.makesColumnHeader, showHeader);
        ViewUtils.changeVisibility(rowView, R.id.attemptsColumnHeader, showHeader);

        // Bound before the setText calls below because those fire the text watchers, which write
        // into detailsObj; bound after them, a recycled row would copy this shot's counts into the
        // Shot it showed before.
        viewHolder.detailsObj = shot;

        // In edit mode the first row's button is hidden but keeps its space, so the first entry
        // cannot be deleted; read-only rows drop the button from the layout.
        if(isEditable)
            viewHolder.deleteBtn.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        else
            viewHolder.deleteBtn.setVisibility(View.GONE);


        //display the data
        viewHolder.makesField.setText(String.valueOf(shot.getMakeCount()));
        viewHolder.attemptsField.setText(String.valueOf(shot.getAttemptCount()));

        // Enabled state follows the per-shot flags on every bind, unlike the focus-chain ids,
        // which are set only at inflation.
        viewHolder.makesField.setEnabled(shot.canEditMakes);
        viewHolder.attemptsField.setEnabled(shot.canEditAttempts);
        viewHolder.locationField.setEnabled(shot.canEditLocations);

        String currentLocation = shot.getLocationZone();
        LocationTypeAdapter adapter
                = (LocationTypeAdapter)viewHolder.locationField.getAdapter();
        int locationPos = adapter.getPosition(currentLocation);

        // Labels count from 1, so position 0 fills the pattern with 1.
        viewHolder.locationIndex.setText(getContext().getResources()
                .getString(R.string.manual_entry_shot_location_pattern, position + 1));

        // An unknown or null zone gives -1 from the key lookup and clears the picker.
        if(locationPos >= 0) {
            viewHolder.locationField.setSelectedValue(adapter.getItem(locationPos));
        }
        else {
            viewHolder.locationField.setSelectedValue(null);
        }

        return rowView;
    }

    /**
     * Per-row view references plus the Shot the row currently shows, stored as the row's tag for
     * reuse.
     */
    private static class ViewHolder {
        Shot detailsObj;

        TextView locationIndex;
        PickerView locationField;
        TextView makesField;
        TextView attemptsField;
        ImageView deleteBtn;
    }

    /**
     * Manual drill shot with three edit flags, true by default, which getView uses to enable
     * fields and to choose which field joins the focus chain.
     */
    public static class Shot extends ManualDrill.Shot {
        private boolean canEditLocations = true;
        private boolean canEditMakes = true;
        private boolean canEditAttempts = true;

        public void setCanEditMakes(boolean canEditMakes) { this.canEditMakes = canEditMakes; }

        public void setCanEditAttempts(boolean canEditAttempts) { this.canEditAttempts = canEditAttempts; }

        public void setCanEditLocations(boolean canEditLocations) {
            this.canEditLocations = canEditLocations;
        }
    }
}
