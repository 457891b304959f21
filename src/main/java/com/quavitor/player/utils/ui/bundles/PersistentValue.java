/*
 * Reads a typed value from a bundle key, or a default if absent, and keeps it in memory until it
 * is written back.
 */
package com.quavitor.player.utils.ui.bundles;

import android.os.Bundle;

public class PersistentValue<T> {
    private BundleArgument<T> bundleArgument;
    private T value;

    public PersistentValue(Bundle bundle, String key, T defaultValue, Class<T> valueClass) {
        bundleArgument = new BundleArgument<>(key, valueClass);
        value = bundleArgument.get(bundle, defaultValue);
    }

    public void set(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void save(Bundle bundle) {
        // Calls to set reach a bundle only through this method.
        bundleArgument.put(bundle, value);
    }
}
