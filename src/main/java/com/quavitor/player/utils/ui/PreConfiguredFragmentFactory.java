/*
 * Stores a fragment class name and an optional argument bundle, so fragments of that class can be
 * created later with those arguments.
 */
package com.quavitor.player.utils.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class PreConfiguredFragmentFactory<T extends Fragment> {

    private final Bundle args;
    private final String className;

    public PreConfiguredFragmentFactory(@NonNull Class<T> clazz) {
        this(clazz, null);
    }

    public PreConfiguredFragmentFactory(@NonNull Class<T> clazz, @Nullable Bundle args) {
        this.args = args;
        this.className = clazz.getName();
    }

    /**
     * Each call builds a new fragment from the stored name; the unchecked cast holds because the
     * name came from a Class<T>.
     */
    public T createInstance(Context context) {
        return (T) Fragment.instantiate(context, className, args);
    }
}
