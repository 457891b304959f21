package com.quavitor.player.utils.ui.representation;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder over one inflated row layout that displays one data item of type T.
 */
public abstract class Representation<T> extends RecyclerView.ViewHolder {

    public Representation(int layoutResID, LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(layoutResID, parent, false));
    }

    protected abstract void display(T data);
}
