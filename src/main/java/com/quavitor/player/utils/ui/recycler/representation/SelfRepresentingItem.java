package com.quavitor.player.utils.ui.recycler.representation;

import android.view.View;

/**
 * A list row that is its own data: it names its layout and binds itself into the inflated view.
 */
public interface SelfRepresentingItem {

    int getLayoutResID();

    void updateView(View view);
}
