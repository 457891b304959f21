/*
 * Shows a list of a map's values and reports the tapped entry's key to the parent fragment.
 * createFor splits the LinkedHashMap into a key list and a value list stored as arguments.
 * onCreateDialog zips them back into a LinkedHashMap in the same order, so list position i matches
 * the i-th key.
 */
package com.quavitor.player.common.widgets.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * General dialog fragment to choose a value
 */
public class ChooseValueDialog<K, V> extends DialogFragment {

    private static final String KEY_VALUES_MAP = "KEY_VALUES_MAP";
    private static final String KEY_VALUES_LIST = "KEY_VALUES_LIST";

    public ChooseValueDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LinkedHashMap<K,V> keyValuesMap = new LinkedHashMap<K, V>();
        List<K> keys = (List<K>) getArguments().getSerializable(KEY_VALUES_MAP);
        List<V> values = (List<V>) getArguments().getSerializable(KEY_VALUES_LIST);
        // Keys and values are paired by index; both lists come from one map in createFor, so they
        // have equal length and the keys are unique.
        for (int j = 0; j < keys.size(); j++) {
            keyValuesMap.put(keys.get(j), values.get(j));
        }
        CharSequence[] items = new CharSequence[keyValuesMap.size()];
        int i=0;
        for (V value : keyValuesMap.values()) {
            items[i++] = value.toString();
        }

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The parent fragment is cast on each tap, so the dialog must be shown from a
                // fragment that implements ChooseValueDialogListener.
                ChooseValueDialogListener listener =
                        (ChooseValueDialogListener) getParentFragment();
                listener.onValueSelected(keyValuesMap, keyValuesMap.keySet().toArray()[i]);
            }
        };

        builder.setItems(items, onClickListener);

        return builder.create();
    }

    public static <K,V> ChooseValueDialog<K, V> createFor(LinkedHashMap<K,V> keyValuesMap) {
        ChooseValueDialog<K, V> dialog = new ChooseValueDialog<K, V>();
        Bundle arguments = new Bundle();
        // The key set and value collection views are copied into ArrayLists, which are
        // Serializable and keep the map's iteration order.
        arguments.putSerializable(KEY_VALUES_MAP, new ArrayList<K>(keyValuesMap.keySet()));
        arguments.putSerializable(KEY_VALUES_LIST, new ArrayList<V>(keyValuesMap.values()));
        dialog.setArguments(arguments);
        return dialog;
    }

    public interface ChooseValueDialogListener<K,V> {
        void onValueSelected(Map<K,V> keyValueMap, K key);
    }
}
