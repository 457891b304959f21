package com.quavitor.player.utils.ui.bundles;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

/**
 * A typed value kept in a Bundle under one key: Parcelable classes as Parcelable, everything else
 * as Serializable. A missing or null value reads as the given default (null when none is given).
 */
public class BundleArgument<T> {
    private final String key;
    private final Class<T> valueClass;

    public BundleArgument(String key, Class<T> valueClass) {
        this.key = key;
        this.valueClass = valueClass;
    }

    public void put(Bundle bundle, T value) {
        if (Parcelable.class.isAssignableFrom(valueClass)) {
            bundle.putParcelable(key, (Parcelable) value);
        } else {
            bundle.putSerializable(key, (Serializable) value);
        }
    }

    public Bundle getBundle(T value) {
        Bundle bundle = new Bundle();
        put(bundle, value);
        return bundle;
    }

    /**
     * Adds the value to the fragment's arguments, creating them if the fragment has none.
     */
    public <F extends Fragment> F putTo(F fragment, T value) {
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            fragment.setArguments(arguments);
        }
        put(arguments, value);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    public <V extends T> V get(Bundle bundle, V defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        Object value = Parcelable.class.isAssignableFrom(valueClass)
                ? bundle.getParcelable(key)
                : bundle.getSerializable(key);
        return value != null ? (V) value : defaultValue;
    }

    public <V extends T> V get(Fragment fragment, V defaultValue) {
        return get(fragment.getArguments(), defaultValue);
    }

    public <V extends T> V get(Fragment fragment) {
        return get(fragment, null);
    }

    /**
     * As get, for a caller that knows the stored value's narrower type.
     */
    public <V extends T> V getTyped(Fragment fragment, V defaultValue) {
        return get(fragment, defaultValue);
    }

    public <V extends T> V getTyped(Fragment fragment) {
        return get(fragment);
    }
}
