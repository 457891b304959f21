package com.quavitor.player.utils.ui.recycler.representation;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Creates the representations (rows) for data items of type T.
 */
public abstract class RepresentationFactory<T> {

    protected abstract Representation<T> createRepresentation(LayoutInflater inflater, ViewGroup parent);
}
