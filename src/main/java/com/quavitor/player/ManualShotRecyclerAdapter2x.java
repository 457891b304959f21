/*
 * Shows a list of manual drill shots as rows, each with makes and attempts number fields, a
 * location picker and a delete button. The adapter keeps its own copy of the shot list.
 * onBindViewHolder wires each row's widgets so that edits write straight back into the bound Shot
 * object. addItem, addList, clearAllItems and removeItem change that list and notify RecyclerView.
 * The isEditable flag and each Shot's per-field flags decide which widgets can be used, and
 * setIsEditable rebinds every row so a change shows at once.
 */
package com.quavitor.player;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.common.widgets.PickerView;
import com.quavitor.player.common.widgets.QuaviTorNumericEditText;
import com.quavitor.player.obj.LocationType;
import com.quavitor.player.obj.ManualDrill;
import com.quavitor.player.ui.workouts.manual.LocationTypeAdapter;
import com.quavitor.player.ui.workouts.manual.ManualShotsListAdapter;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.log.Log;

import java.util.ArrayList;
import java.util.List;

public class ManualShotRecyclerAdapter2x extends RecyclerView.Adapter<ManualShotRecyclerAdapter2x.ItemsViewHolder> {

    private static final String TAG = ManualShotsListAdapter.class.getName();
    /**
     * Owned copy of the caller's list: adds and removals change this list, not the one passed to
     * the constructor.
     */
    private List<Shot> shoots;
    /**
     * When false, delete buttons are gone and picking a location no longer updates the shot's
     * location position.
     */
    private boolean isEditable;
    /**
     * Taken from the constructor's context and used to bring up the keyboard after a placeholder
     * zero is cleared.
     */
    private InputMethodManager inputMethodManager;

    ManualShotRecyclerAdapter2x(Context context, List<Shot> shots, boolean isEditable) {
        super();
        this.isEditable = isEditable;
        this.shoots = new ArrayList<>(shots);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;
        // Full refresh, because the flag changes delete button visibility on every row.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ManualShotRecyclerAdapter2x.ItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manual_drill_shot, parent, false);
        return new ItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ManualShotRecyclerAdapter2x.ItemsViewHolder holder, int position) {
        final Shot shoot = shoots.get(position);
        // The holder remembers its current shot, and the listeners below read it through
        // holder.getShoot() when they fire.
        holder.setShoot(shoot);
        QuaviTorNumericEditText makesField = holder.getMakesField();
        // Clear a "0" placeholder on focus so the user can type right away
        makesField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                String value = editText.getText().toString();
                if (hasFocus && "0".equals(value)) {
                    editText.setText("");
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        makesField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // An emptied field counts as 0 makes, so clearing the placeholder leaves the
                // stored count at 0 until a digit is typed.
                holder.getShoot().setMakeCount(TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value));
            }
        });

        QuaviTorNumericEditText attemptsField = holder.getAttemptsField();
        // Same zero-placeholder clearing as the makes field.
        attemptsField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                String value = editText.getText().toString();
                if (hasFocus && "0".equals(value)) {
                    editText.setText("");
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        attemptsField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // Empty text stores 0 attempts, as for makes.
                holder.getShoot().setAttemptCount(TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value));
            }
        });
        PickerView locationField = holder.getLocationField();
        // Each bind sets a new adapter filled with the location types held by the app's data load
        // manager.
        locationField.setAdapter(new LocationTypeAdapter(locationField.getContext(),
                App.getInstance().getAppDataLoadManager().getLocationTypes()));
        // The picker cannot take input focus, so it responds to clicks only.
        locationField.setFocusable(false);
        locationField.setFocusableInTouchMode(false);
        locationField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "locationField onClick");
            }
        });
        locationField.setOnValueChangedListener(new PickerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(Object value) {
                // A chosen type stores its key as the shot's zone. When the list is editable, the
                // shot also gets the position looked up for that key. A cleared selection (null)
                // resets the zone to null.
                LocationType locationType = (LocationType) value;
                if (locationType != null) {
                    holder.getShoot().setLocationZone(locationType.getKey());
                    if (shoot.getLocationZone() != null && isEditable) {
                        holder.getShoot().setLocation(App.getInstance().getAppDataLoadManager().getLocationPositionForKey(shoot.getLocationZone()));
                    }
                } else {
                    holder.getShoot().setLocationZone(null);
                }
            }
        });
        ImageView deleteBtn = holder.getDeleteBtn();
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the shot up in the list rather than using the position from bind time, so
                // earlier deletions do not shift which shot is removed.
                removeItem(holder.getShoot());
            }
        });
        // Column headers show only in the first row.
        boolean setHeaderVisible = position == 0;
        View holderView = holder.itemView;
        ViewUtils.changeVisibility(holderView, R.id.shotLocationHeader, setHeaderVisible);
        ViewUtils.changeVisibility(holderView, R.id.makesColumnHeader, setHeaderVisible);
        ViewUtils.changeVisibility(holderView, R.id.attemptsColumnHeader, setHeaderVisible);
        if (isEditable) {
            // Row 0 has no delete action. INVISIBLE still takes layout space, unlike GONE in
            // read-only mode.
            deleteBtn.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            deleteBtn.setVisibility(View.GONE);
        }
        // Setting the text fires the watchers above, which write the same count back into the
        // shot.
        makesField.setText(String.valueOf(shoot.getMakeCount()));
        attemptsField.setText(String.valueOf(shoot.getAttemptCount()));
        // Per-shot flags, all true by default, can lock single fields regardless of isEditable.
        makesField.setEnabled(shoot.canEditMakes);
        attemptsField.setEnabled(shoot.canEditAttempts);
        locationField.setEnabled(shoot.canEditLocations);
        String shootLocation = shoot.getLocationZone();
        LocationTypeAdapter adapter = (LocationTypeAdapter) holder.locationField.getAdapter();
        // A negative index means no match, and the picker then gets a null selection below.
        int index = adapter.getPosition(shootLocation);
        // Rows are labelled from 1: position 0 shows 1 and position 2 shows 3.
        holder.getLocationIndex().setText(holderView.getResources().getString(R.string.manual_entry_shot_location_pattern, position + 1));
        LocationType value = index >= 0 ? adapter.getItem(index) : null;
        locationField.setSelectedValue(value);
    }

    /**
     * The index is taken before removal so the removed row can be reported. The range change then
     * rebinds the rows from that index on, so their numbers and first-row headers follow their new
     * positions. Example: removing index 1 of four shots reports row 1 removed, then rebinds from
     * index 1 with a count of 3.
     */
    private void removeItem(ManualShotRecyclerAdapter2x.Shot shoot) {
        int index = shoots.indexOf(shoot);
        shoots.remove(shoot);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, shoots.size());
    }

    @Override
    public int getItemCount() {
        return shoots == null ? 0 : shoots.size();
    }

    /**
     * The shot is appended, so the new row is the last one.
     */
    void addItem(Shot shot) {
        shoots.add(shot);
        notifyItemInserted(shoots.size() - 1);
    }

    /**
     * Returns the shot at that position, including any edits already typed into its row.
     */
    Shot getItem(int position) {
        return shoots.get(position);
    }

    void clearAllItems() {
        shoots.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents with the given shots, copying the references into the owned list.
     */
    void addList(List<Shot> list) {
        shoots.clear();
        shoots.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Shot with three flags that enable or disable its makes, attempts and location widgets when
     * it is bound. All three start true.
     */
    public static class Shot extends ManualDrill.Shot {

        private boolean canEditLocations = true;
        private boolean canEditMakes = true;
        private boolean canEditAttempts = true;

        void setCanEditMakes(boolean canEditMakes) {
            this.canEditMakes = canEditMakes;
        }

        void setCanEditAttempts(boolean canEditAttempts) {
            this.canEditAttempts = canEditAttempts;
        }

        void setCanEditLocations(boolean canEditLocations) {
            this.canEditLocations = canEditLocations;
        }
    }

    /**
     * Looks up a row's widgets once per inflated view and holds the shot now bound to that row,
     * which changes as the view is recycled.
     */
    class ItemsViewHolder extends RecyclerView.ViewHolder {
        private QuaviTorNumericEditText makesField;
        private QuaviTorNumericEditText attemptsField;
        private PickerView locationField;
        private ImageView deleteBtn;
        private Shot shoot;
        private TextView locationIndex;

        ItemsViewHolder(View itemView) {
            super(itemView);
            makesField = itemView.findViewById(R.id.makes_field);
            attemptsField = itemView.findViewById(R.id.attempts_field);
            locationField = itemView.findViewById(R.id.location_field);
            deleteBtn = itemView.findViewById(R.id.delete_btn);
            locationIndex = itemView.findViewById(R.id.location_index);
        }

        void setShoot(Shot shoot) {
            this.shoot = shoot;
        }

        Shot getShoot() {
            return shoot;
        }

        QuaviTorNumericEditText getMakesField() {
            return makesField;
        }

        QuaviTorNumericEditText getAttemptsField() {
            return attemptsField;
        }

        PickerView getLocationField() {
            return locationField;
        }

        ImageView getDeleteBtn() {
            return deleteBtn;
        }

        TextView getLocationIndex() {
            return locationIndex;
        }
    }
}
